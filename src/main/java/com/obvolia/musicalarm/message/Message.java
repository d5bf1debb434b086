/*
 * Base for the push message handlers that MessageHandler picks by type code.
 */
package com.obvolia.musicalarm.message;

public abstract class Message {
	public abstract void onMessage(String title, String content, String extras, MessageListener listener);
}
