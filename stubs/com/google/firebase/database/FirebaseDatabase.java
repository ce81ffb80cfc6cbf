// Stand-in for Firebase's realtime database (not served by any registry). Its content is the JSON
// file named by the system property "esupport.firebase.file"; without it the database is empty.
package com.google.firebase.database;

public class FirebaseDatabase {
    public static final String FILE_SETTING = "esupport.firebase.file";

    public static FirebaseDatabase getInstance(String url) {
        return new FirebaseDatabase();
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
