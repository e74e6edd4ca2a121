// Stand-in for the AerServ SDK, which no package registry serves: the callback of a placement.
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {
    void onAerServEvent(AerServEvent event, List<Object> args);
}
