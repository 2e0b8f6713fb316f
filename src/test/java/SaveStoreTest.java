/*
 * Checks the game's SaveStore against the emulator's record-store API directly: updateScore alone
 * creates no store, loadScores creates it with record 1 holding 0, an empty store gets record 1 on
 * update, and later updates overwrite that record. Each phase deletes or recreates the store to
 * set up its precondition.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import org.junit.Test;

/** Job 16: SaveStore keeps the score in record 1 of the record store "SMS-DCball". */
public class SaveStoreTest {
  static final String STORE = "SMS-DCball";

  /**
   * Calls the game's static loadScores by class name; with nothing saved it returns three zeros.
   */
  static int[] load() {
    return (int[]) Phone.call("SaveStore", "loadScores");
  }

  /** The store's records, each read as its first int. */
  static int[] stored() throws RecordStoreException, IOException {
    // Opened without create, so this throws if the store is missing; finally closes it even when a
    // read fails.
    RecordStore rs = RecordStore.openRecordStore(STORE, false);
    try {
      // Record ids start at 1, hence out[id - 1].
      int[] out = new int[rs.getNumRecords()];
      for (int id = 1; id <= out.length; id++) {
        out[id - 1] = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id))).readInt();
      }
      return out;
    } finally {
      rs.closeRecordStore();
    }
  }

  static boolean exists() {
    String[] names = RecordStore.listRecordStores();
    // listRecordStores can return null, which counts here as the store being absent.
    return names != null && Arrays.asList(names).contains(STORE);
  }

  @Test
  public void scoreIsSavedUpdatedAndLoaded() throws Exception {
    Phone.start("--rms", "memory"); // record stores start empty, whatever earlier runs stored
    Game.waitState(3, 20000);
    Phone.call("SaveStore", "updateScore", 5); // nothing to update yet: ignored
    assertFalse("updateScore creates no store", exists());

    assertArrayEquals("nothing saved yet", new int[] {0, 0, 0}, load());
    assertTrue("the store is created", exists());
    assertArrayEquals("with record 1 holding 0", new int[] {0}, stored());

    // Deleting and recreating leaves an empty store, so updateScore must add record 1 rather than
    // overwrite it.
    RecordStore.deleteRecordStore(STORE);
    RecordStore.openRecordStore(STORE, true).closeRecordStore();
    assertArrayEquals(new int[0], stored());
    Phone.call("SaveStore", "updateScore", 7);
    assertArrayEquals("an empty store gets record 1", new int[] {7}, stored());
    assertEquals(7, load()[0]);
    assertArrayEquals("loading adds no record", new int[] {7}, stored());

    // A second update on the same store must replace record 1 and add no record, as the
    // single-element array shows.
    Phone.call("SaveStore", "updateScore", 1234);
    assertArrayEquals("record 1 overwritten", new int[] {1234}, stored());
    assertEquals(1234, load()[0]);
    RecordStore.deleteRecordStore(STORE); // throws if loading left the store open
  }
}
