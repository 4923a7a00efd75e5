/*
 * Wraps one RMS record store, which the constructor opens or creates by name, with methods to add,
 * count, read, enumerate and delete records or delete the whole store. The opened flag tracks
 * whether recordStore is usable, and open closes any store already held before opening the new
 * one. loadAllEntries decodes each record as an int score followed by a UTF name into a Hashtable.
 */
package ixnerel;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStoreHelper {

	public RecordStore recordStore;

	public boolean opened = false;

	public RecordStoreHelper(String storename) {
		open(storename);
	}

	public boolean open(String storename) {
		// Reopening closes the current store first; if that close fails, the old store is kept and
		// false is returned.
		if (opened) {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreException ex) {
				return false;
			}
		}
		try {
			// true creates the store if it is absent.
			recordStore = RecordStore.openRecordStore(storename, true);
			opened = true;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 获取枚举中第 recordid 条记录
	 * @param recordid int
	 * @return byte[]
	 */
	public byte[] getRecord(int recordid) {
		try {
			// recordid is a 1-based position in the enumeration, not an RMS record id. For 3, two
			// records are skipped and the third is returned; a position past the count, or any
			// exception, gives null.
			if (recordStore.getNumRecords() >= recordid) {
				RecordEnumeration re = enumerateRecords();
				for (int i = 1; i < recordid; i++)
					re.nextRecord();
				return re.nextRecord();
			}
		} catch (Exception e) {
		}
		return null;
	}

	//添加新记录,返回新记录ID
	public int addRecord(byte[] data) {
		if (data.length > 0 && opened) {
			try {
				return recordStore.addRecord(data, 0, data.length);
			} catch (RecordStoreException ex) {
			}
		}
		return -1;
	}

	public boolean close() {
		if (opened) {
			try {
				recordStore.closeRecordStore();
				opened = false;
				return true;
			} catch (RecordStoreException ex) { }
		}
		return false;
	}

	public int getRecordCount() {
		if (opened) {
			try {
				return recordStore.getNumRecords();
			} catch (Exception e) {
			}
		}
		return 0;
	}

	/**
	 * 枚举所有记录
	 * @return RecordEnumeration
	 */
	public RecordEnumeration enumerateRecords() {
		try {
			// No filter or comparator is given, so records come in the store's own order, and the
			// enumeration does not track later changes.
			return recordStore.enumerateRecords(null, null, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void loadAllEntries(Hashtable scores) {
		byte[] buffer = new byte[100];
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
		DataInputStream dis = new DataInputStream(bais);
		int score;
		String name;
		RecordEnumeration re = enumerateRecords();
		try {
			while (re.hasNextElement()) {
				int id = re.nextRecordId();
				int len = recordStore.getRecordSize(id);
				// A record larger than the buffer gets a new buffer 40 bytes bigger, so a 130-byte
				// record gives a 170-byte buffer.
				if (len > buffer.length) {
					buffer = new byte[len + 40];
					// the streams must read from the enlarged buffer
					bais = new ByteArrayInputStream(buffer);
					dis = new DataInputStream(bais);
				}
				recordStore.getRecord(id, buffer, 0);
				// reset rewinds the stream to offset 0 so each record is decoded from its start.
				bais.reset();
				score = dis.readInt();
				name = dis.readUTF();
				// A name seen twice keeps the score of the record read last, and an exception
				// stops the loop but keeps the entries already added.
				scores.put(name, new Integer(score));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 删除一个记录存储
	 * @param storename String
	 * @return boolean
	 */
	public boolean deleteStore(String storename) {
		if (opened)
			close();
		try {
			RecordStore.deleteRecordStore(storename);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 删除存储中指的记录
	 *
	 * @param index int
	 * @return boolean
	 */
	public boolean deleteRecord(int index) {
		try {
			// index goes straight to RMS as a record id, unlike the position that getRecord takes.
			recordStore.deleteRecord(index);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

}
