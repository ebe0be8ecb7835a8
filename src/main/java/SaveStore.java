/*
 * Persists high-score names and scores, GameState's four save slots and the language in one RMS
 * record store. Each record is a byte array encoded with DataOutputStream at a fixed record ID.
 * The constructor calls loadRecords. When the store can't be opened, names stays null and
 * createStore then seeds default names, zero scores, the current slot values and a language of -1.
 * saveRecords, saveSlots and saveLanguage each reopen the store, overwrite their records with
 * setRecord and close it, so they need the records that createStore adds. Every failure is
 * swallowed by an empty catch block, and callers get no error signal.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Record layout: records 1-24 each hold 6 name bytes and an int score; records 25-28 hold the level,
 * lives and score ints of slots 0-3; record 29 holds language.
 */
public final class SaveStore {

	/**
	 * No method keeps the store open between calls; each opens it and closes it in finally.
	 */
	private RecordStore store   = null;
	public byte[][] names;
	public int[] scores;

	public SaveStore() {
		this.loadRecords();
	}

	// Initial values, written only when the store holds fewer than 28 records
	public final void createStore() {
		// Names are non-null once loadRecords has read an existing store, and then no seeding
		// takes place.
		if (names != null) return;
		// Twenty-four rows of six bytes each, so every seeded record is 10 bytes: six name bytes
		// plus a 4-byte score.
		byte[][] defaultNames =	{
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
			{13, 13, 13, 13, 13, 13},
		};
		this.names = defaultNames;
		this.scores = new int[24];
		try {
			store = RecordStore.openRecordStore("7s_XonixTouchFull",true);
		}
		catch (Exception e) {}
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		DataOutputStream ds = new DataOutputStream(bs);

		try {

            // On a new store addRecord hands out IDs 1, 2, 3 and so on in call order. The 24 + 4 +
            // 1 additions below therefore produce the layout in the class comment.
            if(store.getNumRecords() < 28) {
                for (int i = 0; i < 24; i++) {
                    ds.write(defaultNames[i]);
                    ds.writeInt(this.scores[i]);
                    // toByteArray then reset, so each record holds only its own fields and not
                    // everything written so far.
                    byte[] buffer = bs.toByteArray();
					store.addRecord(buffer,0,buffer.length);
					bs.reset();
					ds.flush();
                }
                for(int i = 24; i < 28; i++) {
                    ds.writeInt(GameState.slotLevels[i - 24]);
                    ds.writeInt(GameState.slotLives[i - 24]);
					ds.writeInt(GameState.slotScores[i - 24]);
					byte[] buffer = bs.toByteArray();
					store.addRecord(buffer,0,buffer.length);
					bs.reset();
					ds.flush();
                }
				// Record 29 is seeded with a language of -1.
				ds.writeInt(-1);
				byte[] buffer = bs.toByteArray();
                store.addRecord(buffer,0,buffer.length);
				bs.reset();
				ds.flush();
			}
		}
		catch (Exception e) {}
		finally {
			try {
				bs.close();
				ds.close();
				store.closeRecordStore();
			}
			catch(Exception e) {}
		}
	}


	// Load the current saved GameState.
	public final void loadRecords() {
		try {
			store = RecordStore.openRecordStore("7s_XonixTouchFull", false);
			store.closeRecordStore();
		}
		catch(Exception e) {}
		// One 300-byte buffer is reused for every record. bs.reset rewinds the stream to its start
		// after each getRecord, so any record must fit in 300 bytes.
		byte[] data = new byte[300];
		ByteArrayInputStream bs = new ByteArrayInputStream(data);
		DataInputStream ds = new DataInputStream(bs);
		try {
			// If the store or any record is missing, the exception leaves names partly filled;
			// createStore's null check depends on this.
			store = RecordStore.openRecordStore("7s_XonixTouchFull", false);
			this.names = new byte[24][];
			this.scores = new int[24];

			for (int i = 0; i < 24; i++) {
				store.getRecord((i + 1), data, 0);
				// The name length comes from the record size minus the 4-byte score int; for
				// example, a 10-byte record gives a 6-byte name.
				this.names[i] = new byte[store.getRecordSize((i + 1)) - 4];
				ds.read(this.names[i]);
				this.scores[i] = ds.readInt();
				bs.reset();
			}
            for(int i = 24; i < 28; i++) {
                store.getRecord((i + 1), data, 0);
                // A slot record is three ints (level, lives, score), 12 bytes, read in the order
                // saveSlots writes them.
                GameState.slotLevels[i - 24] = ds.readInt();
                GameState.slotLives[i - 24] = ds.readInt();
				GameState.slotScores[i - 24] = ds.readInt();
				bs.reset();
            }
            store.getRecord(29, data, 0);
            GameState.language =  ds.readInt();
            bs.reset();
		}
		catch(Exception e) {}
		finally {
			try {
				bs.close();
				ds.close();
				store.closeRecordStore();
			}
			catch(Exception e) {}
		}
	}

	// Save the names and their scores.
	public final void saveRecords() {
		try {
			store = RecordStore.openRecordStore("7s_XonixTouchFull", true);
		}
		catch(Exception e) {}
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		DataOutputStream ds = new DataOutputStream(bs);
		int i;

		try {

			// Names of any length can be written, because loadRecords recovers each length from
			// the record size.
			for (i = 0; i < 24; i++) {
				ds.write(this.names[i]);
				ds.writeInt(this.scores[i]);
				byte[] buffer = bs.toByteArray();
				// setRecord only overwrites record IDs that already exist; otherwise the exception
				// lands in the empty catch.
				store.setRecord((i + 1),buffer,0,buffer.length);
				bs.reset();
				ds.flush();
			}
		}
		catch(Exception e) {}
		finally {
			try {
				bs.close();
				ds.close();
				store.closeRecordStore();
			}
			catch(Exception e) {}
		}
	}

	public final void saveSlots() {
		try {
			store = RecordStore.openRecordStore("7s_XonixTouchFull", true);
		}
		catch(Exception e) {}
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		DataOutputStream ds = new DataOutputStream(bs);
		int i;
		try {
			// Starting i at 24 makes i + 1 the record IDs 25–28 and i - 24 the slot indexes 0–3.
			for (i = 24; i < 28; i++) {
				ds.writeInt(GameState.slotLevels[i - 24]);
				ds.writeInt(GameState.slotLives[i - 24]);
				ds.writeInt(GameState.slotScores[i - 24]);
				byte[] buffer = bs.toByteArray();
				store.setRecord((i + 1),buffer,0,buffer.length);
				bs.reset();
				ds.flush();
			}
		}
		catch(Exception e) {}
		finally {
			try {
				bs.close();
				ds.close();
				store.closeRecordStore();
			}
			catch(Exception e) {}
		}
	}

	public final void saveLanguage() {
		try {
			store = RecordStore.openRecordStore("7s_XonixTouchFull",true);
		}
		catch(Exception e) {}
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		DataOutputStream ds = new DataOutputStream(bs);
		try {
			ds.writeInt(GameState.language);
			byte[] buffer = bs.toByteArray();
			store.setRecord(29,buffer,0,buffer.length);
			bs.reset();
			ds.flush();
		}
		catch(Exception e) {}
		finally {
			try {
				bs.close();
				ds.close();
				store.closeRecordStore();
			}
			catch(Exception e) {}
		}
	}

}
