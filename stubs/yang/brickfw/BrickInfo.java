// Replacement for the brickfw list framework (yang.brickfw, not served), written from its callers: one row of a BrickRecyclerView, a type and its data.
package yang.brickfw;

public class BrickInfo {

    private final String type;
    private final Object extra;

    public BrickInfo(String type, Object extra) {
        this.type = type;
        this.extra = extra;
    }

    public String getType() {
        return type;
    }

    public Object getExtra() {
        return extra;
    }
}
