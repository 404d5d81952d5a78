package app.network.exception;

/**
 * A failure reported by the server. ErrorMessageSubscriber shows it as "服务器开小差啦".
 */
public class ServerException extends RuntimeException {
}
