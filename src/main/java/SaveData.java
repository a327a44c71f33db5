import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The saved data: one record store a name.
 */
public final class SaveData {
	public static boolean exists(String name) {
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++)
			if (names[i].equals(name))
				return true;
		return false;
	}

	/**
	 * The bytes of record recordId, or none when it can't be read.
	 */
	public static byte[] read(String name, int recordId) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, false);
			byte[] data = rs.getRecord(recordId);
			rs.closeRecordStore();
			return data;
		} catch (RecordStoreException e) {
			return new byte[0];
		}
	}

	/**
	 * Adds data as a new record; in a new store that is record 1.
	 */
	public static void write(String name, byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}

	public static void write(String name, int recordId, byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			rs.setRecord(recordId, data, 0, data.length);
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
		}
	}

	public static void delete(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreException e) {
		}
	}
}
