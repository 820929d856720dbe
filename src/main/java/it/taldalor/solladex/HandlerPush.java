/*
 * Keeps a local push_temp table of push messages in step with a remote list and answers queries on
 * it. download fetches a ListPush through a cached network call and passes its items to syncPush,
 * which inserts one row per message. The other methods count unread rows, list the rows not marked
 * deleted, and change one row's status. All SQL runs through helpers and a TAG inherited from
 * DatabaseMyLibrary.
 */
package it.taldalor.solladex;

import android.content.Context;

import it.taldalor.Params;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.ListPush;
import it.taldalor.solladex.models.objects.Push;
import it.taldalor.downloader.jsondownloader.CallHandler;
import it.taldalor.utility.DSLog;

import java.util.HashMap;
import java.util.LinkedList;

public class HandlerPush extends DatabaseMyLibrary {
    /**
     * Nothing is synced when the call returns null or an empty list, so existing rows stay as they
     * are.
     */
    public static void download(Context context) {
        HashMap<String, String> params = KabotoHandler.getParamsGetPush(context);

        ListPush listPush = CallHandler.callCached(context, Params.URL_KABOTO, params, ListPush.class);
        if (listPush != null && listPush.size() > 0) {
            syncPush(context, listPush.get());
        }
    }


    public static int getCountUnreadPush(Context context) {
        String sql = "SELECT count(*) as conteggio FROM push_temp WHERE status == ?";
        // Status is stored as its integer getValue, so the comparison value is passed as that
        // number in string form.
        String[] args = new String[]{String.valueOf(it.taldalor.solladex.models.objects.Push.Status.NON_LETTO.getValue())};

        return getCount(context, sql, args, "conteggio");
    }

    public static LinkedList<Push> getPush(Context context) {
        String sql = "SELECT * FROM push_temp WHERE status <> ?";
        String[] args = new String[]{String.valueOf(it.taldalor.solladex.models.objects.Push.Status.ELIMINATO.getValue())};

        return getList(context, sql, args, it.taldalor.solladex.models.objects.Push.class);
    }

    public static void syncPush(Context context, LinkedList<Push> list) {
        // OR IGNORE skips any item whose row clashes with an existing key, so downloading again
        // leaves a stored row and its status untouched. The seven placeholders follow the table's
        // column order.
        String sql = "INSERT OR IGNORE INTO push_temp VALUES(?,?,?,?,?, ?, ?);";

        for (Push item : list) {
            // isApp is written as 1 or 0 because SQLite has no boolean type; the log line appears
            // only when the helper reports success.
            if (update(context, sql, new Object[]{item.getId(), item.getDttm(), item.getAction(), item.getText(), item.getStatus().getValue(), item.getRunAction(), item.isApp() ? 1 : 0})) {
                DSLog.d(TAG, "Inserita push " + item.getText());
            }
        }
    }


    public static boolean setPushStatus(Context context, String id, Push.Status status) {
        String sql = "UPDATE push_temp SET status = ? WHERE id = ?";
        return update(context, sql, new Object[]{status.getValue(), id});
    }
}
