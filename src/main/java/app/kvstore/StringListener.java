/*
 * Callback that receives one text message.
 */
package app.kvstore;

public interface StringListener {
    void onMessage(String msg);
}
