/*
 * Turns a list of image Uris into a list of urls by recursion: next takes the head of a private
 * LinkedList copy, adds its url and calls itself again, from the upload listener's onNext when an
 * upload was needed. Uploads therefore run strictly one at a time and the urls keep the input
 * order. onUploaded is called once with all urls, or onFail once with the first error, after which
 * the remaining images are never tried.
 */
package callara.client.android.library.controller;

import android.net.Uri;

import callara.client.android.exception.ClientException;
import callara.client.android.library.account.Account;
import callara.client.android.library.bean.UploadFileResultBean;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Uploads local images one after another through UploadController and hands on their urls in the
 * same order; the first failed upload ends it. Used by the controllers that publish with images.
 */
class ImagesUploader {

    interface Callback {
        void onUploaded(List<String> urls);

        void onFail(ClientException error);
    }

    static void upload(Account account, List<Uri> images, Callback callback) {
        // A null list counts as empty and gives onUploaded with an empty list; copying keeps the
        // caller's list unchanged while next removes from it.
        next(account, images == null ? new LinkedList<Uri>() : new LinkedList<>(images), new ArrayList<String>(), callback);
    }

    private static void next(final Account account, final LinkedList<Uri> left, final List<String> urls, final Callback callback) {
        if (left.isEmpty()) {
            callback.onUploaded(urls);
            return;
        }
        // A uri with a null scheme does not match the http test below and is uploaded by its path.
        Uri uri = left.removeFirst();
        // An image that is already on the server (one kept when editing) is not uploaded again.
        if (uri.getScheme() != null && uri.getScheme().startsWith("http")) {
            urls.add(uri.toString());
            next(account, left, urls, callback);
            return;
        }
        // Nothing is added for this image until onNext, so a failed upload leaves its place out of
        // urls and the chain stops at onFail.
        UploadController.getInstance().uploadFile(account, 1, 0, uri.getPath(), new Listener<UploadFileResultBean>() {
            @Override
            public void onNext(Controller controller, UploadFileResultBean result) {
                urls.add(result.url);
                next(account, left, urls, callback);
            }

            @Override
            public void onError(Controller controller, ClientException error) {
                callback.onFail(error);
            }
        });
    }
}
