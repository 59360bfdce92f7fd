// Stand-in for the map SDK's overlay options base type.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay create();
}
