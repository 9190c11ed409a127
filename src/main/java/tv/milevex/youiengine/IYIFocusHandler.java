package tv.milevex.youiengine;

/**
 * @ingroup YiPlatformAPI
 * @brief Marker interface for views that may hold focus without a CYITextureView taking it back
 * on input events.
 */
public interface IYIFocusHandler {

}
