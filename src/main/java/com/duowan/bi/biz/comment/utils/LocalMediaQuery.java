/*
 * Queries the device's external MediaStore for recent images and videos and turns each row into a
 * CommentMediaItem. The local URI is the file path, the origin URI is a mini thumbnail when one
 * exists, and the title is the date-taken string. queryRecentMedia calls the image and video
 * queries separately, merges the results and orders them with DateDescComparator by title. This
 * ordering works only because both queries store the date-taken value as the title. Each query
 * catches its own exceptions and always closes its cursor, so a failure yields a partial or empty
 * list rather than a thrown error.
 */
package com.duowan.bi.biz.comment.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.duowan.bi.biz.comment.bean.CommentMediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalMediaQuery {
    /**
     * The projection order matters, because code below reads columns by index: 0 for the file
     * path, 2 for date taken and 3 for the row id.
     */
    private static final String[] imageProjection = new String[] {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media._ID
    };

    /**
     * This keeps the same index layout as imageProjection and adds DURATION, which is used to skip
     * videos of 1 ms or less.
     */
    private static final String[] videoProjection = new String[] {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DURATION
    };

    /**
     * Sorts null items first, then items with null titles, then titles in descending string order.
     * For example, "1700" sorts before "1600" because the comparison is reversed to o2 against o1.
     */
    private static class DateDescComparator implements Comparator<CommentMediaItem> {
        @Override
        public int compare(CommentMediaItem o1, CommentMediaItem o2) {
            if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 != null && o2 == null) {
                return 1;
            } else if (o1 == null && o2 != null) {
                return -1;
            } else {
                if (o1.getTitle() == null && o2.getTitle() == null) {
                    return 0;
                } else if (o1.getTitle() != null && o2.getTitle() == null) {
                    return 1;
                } else if (o1.getTitle() == null && o2.getTitle() != null) {
                    return -1;
                } else {
                    return o2.getTitle().compareTo(o1.getTitle());
                }
            }
        }
    }

    /**
     * 查询最近图片或视频
     * 其中，uri和title是必要参数，其他可以根据需要进行完善
     */
    public static List<CommentMediaItem> queryRecentMedia(Context context, int limit, boolean showGif, String tabId) {
        // A non-positive limit short-circuits here. The individual queries would treat it as no
        // limit at all.
        if (limit <= 0) {
            return new ArrayList<>();
        }

        // Each query is capped at limit separately, so the merged list can hold up to twice the
        // limit before trimming. For example, with limit 10, up to 10 images and 10 videos are
        // sorted together and the 10 newest are kept.
        List<CommentMediaItem> images = queryImages(context, limit, showGif, tabId);
        List<CommentMediaItem> videos = queryVideos(context, limit, tabId);

        images.addAll(videos);

        Collections.sort(images, new DateDescComparator());
        if (images.size() <= limit) {
            return images;
        } else {
            // subList returns a view backed by the merged list, not a separate copy.
            return images.subList(0, limit);
        }
    }

    /**
     * 查询最近图片
     *
     * 其中，uri和title是必要参数，其他可以根据需要进行完善
     */
    public static List<CommentMediaItem> queryImages(Context context, int limit, boolean showGif, String tabId) {
        List<CommentMediaItem> commentMediaItems = new ArrayList<>();
        Cursor cur = null;

        // A null context gives an empty list without touching the provider.
        if (context == null) {
            return commentMediaItems;
        }

        try {
            ContentResolver contentResolver = context.getContentResolver();

            String[] likeArgs = new String[]{"image/jpeg", "image/jpg", "image/png"};
            String[] likeArgs_gif = new String[]{"image/gif", "image/jpeg", "image/jpg", "image/png"};

            // The selection must have exactly one "=?" per argument, which is why the fourth
            // clause is added only when the GIF list, with its four MIME types, is used.
            String[] selectionArgs = showGif ? likeArgs_gif : likeArgs;
            String selection = MediaStore.MediaColumns.MIME_TYPE + "=? or "
                    + MediaStore.MediaColumns.MIME_TYPE + "=? or "
                    + MediaStore.MediaColumns.MIME_TYPE + "=?";
            if (showGif) {
                selection += " or " + MediaStore.MediaColumns.MIME_TYPE + "=?";
            }

            // 设置查询参数
            cur = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    imageProjection, selection,
                    selectionArgs,
                    imageProjection[2] + " DESC "
                            + (limit <= 0 ? "" : "limit " + limit));

            // A null cursor from the provider means no results, and the empty list is returned.
            if (cur == null) {
                return commentMediaItems;
            }

            while (cur.moveToNext()) {
                CommentMediaItem item = new CommentMediaItem();
                item.setIndex(1);
                item.setCount(0);
                // The date-taken value is kept as a string title, and DateDescComparator orders by
                // this title.
                String date = cur.getString(cur.getColumnIndex(imageProjection[2]));
                item.setTitle(date);
                item.setSourceType(0);

                Uri uri = null;
                String dataPath = cur.getString(cur.getColumnIndex(imageProjection[0]));
                if (dataPath != null) {
                    uri = Uri.fromFile(new File(dataPath));
                }
                item.setLocalUri(uri);

                // The media row id is appended to the images content URI so getThumbnailUri can
                // identify the item as an image and read its id.
                Uri thumbUri = getThumbnailUri(contentResolver, ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cur.getLong(cur.getColumnIndex(imageProjection[3]))));
                // When no thumbnail exists, the origin falls back to the full file URI, which may
                // itself be null if the row had no path.
                item.setOriginUri(thumbUri != null ? thumbUri : uri);
                item.putExtra("tab_id", tabId);
                commentMediaItems.add(item);
            }

            return commentMediaItems;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return commentMediaItems;
    }

    /**
     * 查询最近视频
     *
     * 其中，uri和title是必要参数，其他可以根据需要进行完善
     */
    public static List<CommentMediaItem> queryVideos(Context context, int limit, String tabId) {
        List<CommentMediaItem> videoList = new ArrayList<>();
        Cursor cur = null;

        if (context == null) {
            return videoList;
        }

        try {
            ContentResolver contentResolver = context.getContentResolver();
            // 设置查询参数
            cur = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    videoProjection,
                    null,
                    null,
                    imageProjection[2] + " DESC "
                        + (limit <= 0 ? "" : "limit " + limit));

            if (cur == null) {
                return videoList;
            }

            while (cur.moveToNext()) {
                long duration = cur.getLong(cur.getColumnIndex(MediaStore.Video.Media.DURATION));
                // Entries with a duration of 0 or 1 are skipped, so they never reach the list or
                // count against the output.
                if (duration <= 1) {
                    continue;
                }
                CommentMediaItem item = new CommentMediaItem();
                item.setIndex(1);
                item.setCount(0);
                String date = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                item.setTitle(date);
                item.setSourceType(1);

                Uri uri = null;
                String dataPath = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
                if (dataPath != null) {
                    uri = Uri.fromFile(new File(dataPath));
                }
                item.setLocalUri(uri);

                Uri thumbUri = getThumbnailUri(contentResolver, ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cur.getLong(cur.getColumnIndex(videoProjection[3]))));
                item.setOriginUri(thumbUri != null ? thumbUri : uri);
                item.putExtra("tab_id", tabId);
                videoList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cur != null) {
                cur.close();
            }
        }
        return videoList;
    }

    /**
     * Identifies a video by checking whether the URI starts with the video content URI, and treats
     * everything else as an image. It then reads the trailing id and looks up the mini thumbnail
     * for that id. The method returns a file URI for the first thumbnail row's path, or null if
     * there is no row or the path is null.
     */
    public static Uri getThumbnailUri(ContentResolver cr, Uri originUri) {
        Uri uri = null;

        boolean isVideo = originUri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
        long origId = ContentUris.parseId(originUri);
        Cursor cursor = isVideo
                ? cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null,
                        MediaStore.Video.Thumbnails.VIDEO_ID + "=? AND " + MediaStore.Video.Thumbnails.KIND + "=?",
                        new String[]{String.valueOf(origId), String.valueOf(MediaStore.Video.Thumbnails.MINI_KIND)}, null)
                : MediaStore.Images.Thumbnails.queryMiniThumbnail(cr,
                        origId, MediaStore.Images.Thumbnails.MINI_KIND, null);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String dataPath =  cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
            if (dataPath != null) {
                uri = Uri.fromFile(new File(dataPath));
            }
        }
        // The cursor is closed on every path except an exception thrown while reading it.
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }
}
