package unnamed;

/** The image requests under the name the 1x1 screen uses; {@link ImageLoader} holds them. */
public class ImageRequests extends ImageLoader {
}
