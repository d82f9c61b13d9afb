/*
 * Marker entry with no data; PhotoAdapter renders it as the camera cell, view type 3.
 */
package app.share;

public class CameraItem extends ListItem {
}
