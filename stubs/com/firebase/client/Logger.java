// Stand-in for the Firebase client's Logger.
package com.firebase.client;

public interface Logger {
    enum Level { DEBUG, INFO, WARN, ERROR, NONE }
}
