/*
 * Holds four untyped slots: lock, callback, cache and statement. What they contain depends
 * entirely on which constructor ran: database adapters, emoji metadata tables, view references, or
 * a main-thread Handler. Since the declared type is only Object, a caller must know which
 * constructor built an instance before casting a field.
 */
package app.todo.dao;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import callbacks.MessageCallback;
import com.landevia.todo.database.AppDatabase;
import coroutines.LifecycleScopes;
import dbutil.EntityAdapter;

public final class DatabaseHolder {
    public static DatabaseHolder instance;
    public Object cache;
    public final Object callback;
    public final Object lock;
    public Object statement;

    public DatabaseHolder(AppDatabase db) {
        lock = db;
        callback = new EntityAdapter(this, db, 19);
        cache = new TodoDeleteOrUpdateAdapter(db, 0);
        statement = new TodoDeleteOrUpdateAdapter(db, 1);
    }


    /**
     * Reads an entry count from the metadata, then for each index i writes that entry's code point
     * into callback at i*2 and adds the entry to the x_2 cache. The count is read twice by the
     * same steps, so the array size and the loop bound agree.
     */
    public DatabaseHolder(Typeface tf, r0.b_2 metadataList) {
        statement = tf;
        lock = metadataList;
        cache = new androidx.emoji2.text.x_2(1024);
        int listLength;
        // A zero offset from a(6) means no list and gives length 0. Otherwise the length is the
        // int found at the vector position plus the int stored at that position.
        int offset = metadataList.a(6);
        if (offset != 0) {
            int vectorOffset = offset + metadataList.a;
            listLength = metadataList.b.getInt(vectorOffset + metadataList.b.getInt(vectorOffset));
        } else {
            listLength = 0;
        }
        // Two chars per entry is enough for any code point Character.toChars can write; for
        // example, 5 entries give 10 chars.
        callback = new char[listLength * 2];
        int listLength1;
        int offset1 = metadataList.a(6);
        if (offset1 != 0) {
            int vectorOffset = offset1 + metadataList.a;
            listLength1 = metadataList.b.getInt(vectorOffset + metadataList.b.getInt(vectorOffset));
        } else {
            listLength1 = 0;
        }
        for (int i = 0; i < listLength1; i++) {
            androidx.emoji2.text.q_2 emoji = new androidx.emoji2.text.q_2(this, i);
            r0.c_2 table1 = emoji.c();
            int offset2 = table1.a(4);
            // Entry i writes at index i*2, so entry 3 writes at index 6. A zero field offset gives
            // code point 0, which toChars writes as one char.
            Character.toChars(offset2 != 0 ? table1.b.getInt(offset2 + table1.a) : 0, (char[]) callback, i * 2);
            // emoji.b() must be at least 1, or emoji.b() - 1 on the next line would be negative;
            // the check fails first, with this message.
            LifecycleScopes.checkArgument("invalid metadata codepoint length", emoji.b() > 0);
            ((androidx.emoji2.text.x_2) cache).a(emoji, 0, emoji.b() - 1);
        }
    }

    public DatabaseHolder(ViewGroup decorView, TextView haloText, View haloBackground, View haloContainer) {
        this.lock = decorView;
        this.callback = haloText;
        this.cache = haloBackground;
        this.statement = haloContainer;
    }

    public DatabaseHolder() {
        lock = new Object();
        // cache and statement stay null in this constructor. The Handler uses the main thread's
        // looper and reaches this holder through MessageCallback with selector 1.
        this.callback = new Handler(Looper.getMainLooper(), new MessageCallback(this, 1));
    }
}
