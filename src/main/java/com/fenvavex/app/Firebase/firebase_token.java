package com.fenvavex.app.Firebase;

import com.google.auth.oauth2.GoogleCredentials;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * OAuth access token for Firebase messaging, from the service account key shipped on the class
 * path as service-account.json. Without that file the IOException reaches the caller.
 */
public class firebase_token {

    static final String SERVICE_ACCOUNT = "service-account.json";
    static final String SCOPE = "https://www.googleapis.com/auth/firebase.messaging";

    public String getAccessToken() throws IOException {
        try (InputStream json = firebase_token.class.getClassLoader().getResourceAsStream(SERVICE_ACCOUNT)) {
            if (json == null) throw new FileNotFoundException(SERVICE_ACCOUNT + " not found");
            GoogleCredentials credentials = GoogleCredentials.fromStream(json).createScoped(Collections.singletonList(SCOPE));
            credentials.refresh();
            return credentials.getAccessToken().getTokenValue();
        }
    }
}
