// Small working replacement for the Oops! No Internet library (not served by the registries here).
package org.imaginativeworld.oopsnointernet.callbacks;

public interface ConnectionCallback {
    void hasActiveConnection(boolean hasActiveConnection);
}
