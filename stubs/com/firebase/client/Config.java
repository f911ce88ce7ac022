// Stand-in for the Firebase client's Config: the stand-in writes no logs of its own but the reset mail.
package com.firebase.client;

public class Config {

    public void setLogLevel(Logger.Level logLevel) {
    }
}
