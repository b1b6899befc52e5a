/*
 * Stand-in for ShareSDK's one-key share screen (the real SDK can't be had here). show() hands the
 * title, text and link to Android's own share sheet (ACTION_SEND in a chooser).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String title, text, url;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setSite(String site) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, title + "\n" + text + "\n" + url);
		context.startActivity(Intent.createChooser(send, title));
	}
}
