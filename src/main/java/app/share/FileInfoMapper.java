package app.share;
public class FileInfoMapper {}
