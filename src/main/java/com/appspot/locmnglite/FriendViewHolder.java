/*
 * Caches the six text views of a friend_row so FriendAdapter refills recycled rows directly.
 */
package com.appspot.locmnglite;

import android.widget.TextView;

final class FriendViewHolder {
	TextView nickname;
	TextView registerStatus;
	TextView locFind;
	TextView locFindStatus;
	TextView msgSend;
	TextView msgSendStatus;
}
