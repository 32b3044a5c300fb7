final class NamedValue {
	String name;

	public NamedValue(String name, String value) {
		this.name = name;
	}
}
