package app.share;
public class DataSource {}
