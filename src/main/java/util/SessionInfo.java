package util;

/**
 * The signed-in session that a web sheet's caller hands in; AppConfig.configureWebView gives it to
 * the page as its JavaScript interface.
 */
public interface SessionInfo {
}
