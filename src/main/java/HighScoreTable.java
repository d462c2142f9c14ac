/*
 * Keeps five names and scores plus the pending string in memory. The constructor loads them once
 * from the first record of the Toilet60 store, and save writes them back. The constructor reads
 * exactly the sequence that save writes, so the two must change together.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// The local top-5 table, highest first, and the last entered "name::email::country::" record,
// both kept in one record of the phone's record store.
public class HighScoreTable
{
  String[] names = {"", "", "", "", ""};
  int[] scores = new int[5];

  // null until a record has been saved
  String pending;

  HighScoreTable()
  {
    try
    {
      RecordStore store = RecordStore.openRecordStore("Toilet60", true);
      // An empty store leaves the blank names, zero scores and a null pending.
      if (store.getNumRecords() > 0)
      {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        for (int i = 0; i < 5; i++)
        {
          names[i] = in.readUTF();
          scores[i] = in.readInt();
        }
        pending = in.readUTF();
      }
      // A short or unreadable record stops the read at the first failure and keeps the entries
      // read before it.
      store.closeRecordStore();
    }
    catch (Exception e){}
  }

  // Called once pending is set.
  final void save()
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for (int i = 0; i < 5; i++)
      {
        out.writeUTF(names[i]);
        out.writeInt(scores[i]);
      }
      // writeUTF throws on a null pending, and the catch below then drops the whole save, which is
      // why save must wait until pending is set.
      out.writeUTF(pending);
      byte[] data = bytes.toByteArray();

      RecordStore store = RecordStore.openRecordStore("Toilet60", true);
      // The first record added to a store gets id 1, so later saves overwrite that record rather
      // than add more.
      if (store.getNumRecords() > 0)
        store.setRecord(1, data, 0, data.length);
      else
        store.addRecord(data, 0, data.length);
      store.closeRecordStore();
    }
    catch (Exception e){}
  }
}
