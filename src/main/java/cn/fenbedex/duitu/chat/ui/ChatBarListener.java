/*
 * Receives text sent from the input bar and picked image or emoji URLs.
 */
package cn.fenbedex.duitu.chat.ui;

public interface ChatBarListener {
    void onSend(String text);
    void onImageSelected(String url);
    void onEmojiSelected(String url);
}
