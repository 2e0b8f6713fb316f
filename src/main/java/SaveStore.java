/*
 * Persists a score as one four-byte int in the record store "SMS-DCball". saveScore appends a new
 * record. updateScore overwrites record 1, or falls back to saveScore when the store has no
 * records. loadScores reads record 1, or writes a zero score when the store is empty. Failures are
 * printed or ignored rather than passed to callers.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public class SaveStore {

    /**
     * 保存分数的函数。
     * @param score int 分数。
     */
    public static final void saveScore(int score) {
        RecordStore save = null;
        try {
            // The true flag creates the store if it does not exist yet.
            save = RecordStore.openRecordStore("SMS-DCball", true);
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
        //准备数据
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        DataOutputStream dos=new DataOutputStream(baos);
        try {
            dos.writeInt(score);
            dos.close();
            baos.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        byte[] data=baos.toByteArray();
        //存储数据
        try {
            // addRecord appends, so each call adds another record. The other two methods only read
            // or write record 1.
            save.addRecord(data,0,data.length);
            save.closeRecordStore();
        }
        catch (Exception e) {}
    }

    /**
     * 如果有记录了分数的存档，更新这个存档
     * @param score int 分数。
     */
    public static final void updateScore(int score) {
        RecordStore save = null;
        try {
            // Opened with false, so the store is not created here.
            save = RecordStore.openRecordStore("SMS-DCball", false);
        }
        catch (Exception ee) {
            ee.printStackTrace();
        }
        //检查是否有存档
        try {
            // The store is closed before saveScore reopens it and adds the first record.
            if (save.getNumRecords() == 0) {
                save.closeRecordStore();
                saveScore(score);
                return;
            }
        }
        catch (Exception e) {}
        //准备数据
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        DataOutputStream dos=new DataOutputStream(baos);
        try {
            dos.writeInt(score);
            dos.close();
            baos.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        byte[] data=baos.toByteArray();
        //存储数据
        try {
            // setRecord replaces the bytes of record 1 in place.
            save.setRecord(1,data,0,data.length);
            save.closeRecordStore();
        }
        catch (Exception e) {}
    }

    /**
     * 载入分数过程，如果没有记录分数的保存文件，建立一个，并且将积分设置到0，然后返回。
     * 如果有记录分数的保存文件，就读取并且返回。
     * @return int[]  分数
     */
    public static final int[] loadScores() {
        RecordStore save = null;
        // The three slots start at 0, and this array is returned even if opening or reading fails.
        int retVal[] = new int[3];
        //打开存档
        try {
            save = RecordStore.openRecordStore("SMS-DCball", true);
        }
        catch (Exception ee) {
        }

        try {
            //检查是否已经保存过分数
            if (save.getNumRecords() > 0) {
                //读取存档
                byte[] data = save.getRecord(1);
                ByteArrayInputStream bais=new ByteArrayInputStream(data);
                DataInputStream dis=new DataInputStream(bais);
                retVal[0]=dis.readInt();
                // saveScore and updateScore store one int, so the other two stay 0 unless the record is longer.
                if (data.length >= 12) {
                    retVal[1]=dis.readInt();
                    retVal[2]=dis.readInt();
                }
                dis.close();
                bais.close();
            }
            else {
                //没记过分数，就记录0
                save.closeRecordStore();
                saveScore(0);
                retVal[0]=0;retVal[1]=0;retVal[2]=0;
            }
            // Closes the store after reading. The empty-store branch has already closed it before
            // writing the zero score.
            save.closeRecordStore();
        }
        catch (Exception e) {}
        return retVal;
    }
}
