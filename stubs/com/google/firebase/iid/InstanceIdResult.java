// Stand-in for Firebase Instance ID's InstanceIdResult, for this project.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
