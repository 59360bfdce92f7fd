// Stand-in for the map SDK's overlay base type (what BaiduMap.addOverlay returns).
package com.baidu.mapapi.map;

public abstract class Overlay {
}
