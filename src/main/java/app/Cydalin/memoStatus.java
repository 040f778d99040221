/*
 * Holds one memo as the memo screens pass it between list and detail. Whether the current user may
 * act on a memo is decided by comparing uid with the user's own id, and share records its
 * visibility.
 */
package app.Cydalin;

/**
 * One memo as the memo screens list and pass it on: share is the memmod value, 0 shared with the
 * partner and 1 private; uid is the writer's.
 */
class memoStatus {
	private String memoName;
	private String date;
	private String content;
	private String uid;
	/**
	 * The memmod value: 0 is shared with the partner and 1 is private.
	 */
	private int share;
	/**
	 * The memo's id, which screens use to refer to this memo.
	 */
	private int id;

	public String getMemoName() {
		return memoName;
	}
	public void setMemoName(String memoName) {
		this.memoName = memoName;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public int getShare() {
		return share;
	}
	public void setShare(int share) {
		this.share = share;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
}
