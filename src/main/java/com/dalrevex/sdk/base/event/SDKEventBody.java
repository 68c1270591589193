package com.dalrevex.sdk.base.event;

import java.util.Map;

public class SDKEventBody {
    // SDK event name -> Facebook event name
    public Map<String, String> facebook;
}
