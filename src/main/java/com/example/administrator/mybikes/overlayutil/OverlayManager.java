package com.example.administrator.mybikes.overlayutil;

/**
 * Base of route overlays; RoutDetail only declares a field of this type.
 */
public abstract class OverlayManager {
}
