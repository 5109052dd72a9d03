package ixrilio;

/**
 * Who is behind a connection: the name and e-mail address a player gave.
 * The player list holds names, so a ConnectionData equals its player's name.
 */
public class ConnectionData {
	private String name;
	private String eMailAddress;

	public ConnectionData() {
	}

	public ConnectionData(String name, String eMailAddress) {
		this.name = name;
		this.eMailAddress = eMailAddress;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEMailAddress() {
		return eMailAddress;
	}

	public void setEMailAddress(String eMailAddress) {
		this.eMailAddress = eMailAddress;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ConnectionData)
			o = ((ConnectionData) o).name;
		return name != null && name.equals(o);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
