package app.share;
public class PostMapper {}
