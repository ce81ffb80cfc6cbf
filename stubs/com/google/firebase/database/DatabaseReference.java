// Stand-in for Firebase's DatabaseReference (not served by any registry): a path in the JSON file
// of FirebaseDatabase; a listener gets the snapshot of that path once, when it is added.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.Reader;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(path + "/" + name);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        String file = System.getProperty(FirebaseDatabase.FILE_SETTING);
        JsonElement node = null;
        if (file != null) {
            try (Reader reader = new FileReader(file)) {
                node = JsonParser.parseReader(reader);
            } catch (Exception e) {
                listener.onCancelled(new DatabaseError("Permission denied or unreadable database", file + ": " + e.getMessage()));
                return listener;
            }
            for (String name : path.split("/")) {
                node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(name) : null;
            }
        }
        listener.onDataChange(new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), node));
        return listener;
    }

    /** A listener here hears only the snapshot given when it is added, so nothing is left to stop. */
    public void removeEventListener(ValueEventListener listener) {
    }
}
