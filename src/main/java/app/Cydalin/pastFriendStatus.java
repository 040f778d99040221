/*
 * Holds a past partner's nickname for display and the id that later actions use.
 */
package app.Cydalin;

/**
 * One past partner listed by pairRegist2: the nickname and the pid makeup acts on.
 */
class pastFriendStatus {
	private String name;
	private String id;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
