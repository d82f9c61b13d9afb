package app.share;

// 定义消息接口
public interface MessageChannel extends MessageSink {
}
