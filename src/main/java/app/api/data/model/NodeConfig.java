/*
 * Read-only node configuration: a list of item strings, returned as stored.
 */
package app.api.data.model;

import java.util.List;

/**
 * The user's node configuration; AccountStore caches it as JSON.
 */
public class NodeConfig {

    private List<String> items;

    public List<String> getItems() {
        return items;
    }
}
