/*
 * Tests the sqlite layer: a DbConfig registers table classes, open creates the database, entities
 * insert themselves, and Query.QueryBuilder reads rows back with ordering, limits and where
 * clauses. Note shows which fields become columns: ColumnIndex fields not marked Transient, so
 * draft and notAColumn come back null.
 */
package cn.fenbedex.lib.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqliteTest {

    public static class Note extends WaSqliteEntityNew {
        @ColumnIndex(index = 0) String title;
        @ColumnIndex(index = 1) long rank;
        @ColumnIndex(index = 2) @Transient String draft;
        String notAColumn;
    }

    /**
     * Has no annotated fields; its table is registered with an explicit empty column list.
     */
    public static class Plain extends WaSqliteEntityNew {
    }

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private Note note(String title, long rank) {
        Note note = new Note();
        note.title = title;
        note.rank = rank;
        note.draft = "draft";
        note.notAColumn = "x";
        // Insert needs the Note table registered and opened, so note() is only called after
        // config.open.
        assertTrue(note.insert());
        return note;
    }

    @Test
    public void ordersLimitsAndLeavesTransientFieldsOut() {
        DbConfig config = new DbConfig("notes.db", 1);
        config.addTable(new WaSqliteTableNew(Note.class));
        assertTrue(config.open(context));
        note("b", 2);
        note("c", 3);
        note("a", 1);
        // Index 1 is rank; index 2 gives null because draft is Transient.
        Column rank = WaSqliteEntityNew.getColumn(Note.class, 1);
        assertNull(WaSqliteEntityNew.getColumn(Note.class, 2));

        // Ascending by rank with a limit of 2 over ranks 2, 3, 1 returns a then b, regardless of
        // insertion order.
        List ascending = new Query.QueryBuilder<>(Note.class).orderColumn(rank).limit(2).build().execute();
        assertEquals(2, ascending.size());
        assertEquals("a", ((Note) ascending.get(0)).title);
        assertEquals("b", ((Note) ascending.get(1)).title);
        Note top = (Note) new Query.QueryBuilder<>(Note.class).orderColumn(rank).descending(true)
                .build().execute().get(0);
        assertEquals("c", top.title);
        assertEquals(3, top.rank);
        assertNull(top.draft);
        assertNull(top.notAColumn);
        // where takes a raw SQL condition; only the row with rank 3 passes rank > 2.
        assertEquals(1, new Query.QueryBuilder<>(Note.class).where("rank > 2").build().execute().size());
    }

    @Test
    public void plainTableIsRefusedByGetColumn() {
        // This config is never opened, yet getColumn still refuses Plain with a SqliteException.
        new DbConfig("plain.db", 1).addTable(new WaSqliteTable("Plain", Plain.class,
                Collections.<Column>emptyList()));
        try {
            WaSqliteEntityNew.getColumn(Plain.class, 0);
            fail();
        } catch (SqliteException expected) {
        }
    }

    @Test
    public void openWithNoTablesFails() {
        // Opening fails both for a config with no tables and for one with an empty name.
        assertFalse(new DbConfig("empty.db", 1).open(context));
        assertFalse(new DbConfig("", 1).open(context));
    }
}
