/*
 * Carries a player's uid, name, nick and state as read-only strings; the no-argument constructor
 * fills all four with empty strings instead of null, while the other stores whatever it is given.
 */
package cn.m4399.operate;

public final class User {
	private String uid;
	private String name;
	private String nick;
	private String state;

	public User() {
		this.uid = "";
		this.name = "";
		this.nick = "";
		this.state = "";
	}

	public User(String uid, String name, String nick, String state) {
		this.uid = uid;
		this.name = name;
		this.nick = nick;
		this.state = state;
	}

	@Override
	public String toString() {
		return "User: [" + uid + ", " + name + ", " + nick + ", " + state + "]";
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getNick() {
		return nick;
	}

	public String getState() {
		return state;
	}

}
