package com.nordalix.client.model;

/**
 * 用户头像加载结果
 *
 * A user's head image travels to the UI thread as the ImageView to fill and the loaded Drawable,
 * the same pair RemoteImageLoad already holds, so this class adds nothing to it. Being a
 * RemoteImageLoad matters: ShopGoodsDetailActivity sends a UserHeaderImage to a handler that
 * casts the message object to RemoteImageLoad.
 */
public class UserHeaderImage extends RemoteImageLoad {
}
