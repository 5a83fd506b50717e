package com.dorbefen.locationmanager.data;

/**
 * A location record that a sync uploaded.
 */
public class LocationModel {
}
