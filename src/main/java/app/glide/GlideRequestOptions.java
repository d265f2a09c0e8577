package app.glide;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type GlideRequestManager keeps as its default options.
 */
public class GlideRequestOptions extends RequestOptions {
}
