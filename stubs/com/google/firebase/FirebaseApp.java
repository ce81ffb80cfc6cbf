// Stand-in for Firebase's FirebaseApp (not served by any registry): initialising needs nothing,
// since the realtime-database stand-in reads a local JSON file.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    public static FirebaseApp initializeApp(Context context) {
        return INSTANCE;
    }
}
