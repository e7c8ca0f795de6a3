/*
 * Stores person records as fixed 1798-byte slots in one binary file per chart style, addressed by
 * slot index, and converts them to and from plain text files. Public operations open m_path, work
 * through the shared handle m_hFile with the private WriteData/ReadData pair that encode one slot,
 * and close it again. The exception is the BatchRead trio, which keeps the handle open between
 * BatchRead_Start and BatchRead_End. Deletion only sets a flag, so slot indexes stay stable and
 * counts include deleted slots. Create must run first to set m_path, and m_activity must be set
 * before Import_TxtRecord, which reads its resources for the place table.
 */
package me.ObroZa.ZiWei;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class MDataBase {
	/**
	 * Size of one slot; it equals the sum of the byte widths WriteData writes
	 * (4+1+18+21+10+3+6+8+1503+63+93+8+30+30), so a slot index times D_LEN is its file offset.
	 * Example: slot 2 starts at byte 3596.
	 */
	private static final int D_LEN = 1798;
	/**
	 * File base names, picked by the style byte passed to Create.
	 */
	public static final String Fstyle[] = {"ZiWei","ziwei","xming","liuyao","e_yinqi","jkj","liuren"};
	
	/**
	 * Scratch record shared by DelData and SearchData, so each overwrites what the other left
	 * there.
	 */
	private TDataStruct m_data = new TDataStruct();
	public String m_appPath;
	public String m_path;
	/**
	 * Single handle for all methods; every opener reassigns it, so calling another method between
	 * BatchRead_Start and BatchRead_End replaces the batch handle.
	 */
	private RandomAccessFile m_hFile = null;
	/**
	 * Staging area for the fixed text slots; the widest slot (tagText) needs 1503 bytes.
	 */
	private byte[] m_buf = new byte[1510];
	/**
	 * Slot count captured by BatchRead_Start, or -1 if opening failed, which makes every
	 * BatchReadData call return false.
	 */
	private int m_iTotal;
	/**
	 * Names of live records, each followed by one space, as built by GetAllNames.
	 */
	private String m_nameAll;
	public Activity m_activity;
	
	/**
	 * Builds m_path as filePath + Fstyle[_style] + ".dat" with no separator added, so filePath
	 * must already end in one. An existing file is left untouched and a missing one is created
	 * empty. Example: style 3 gives filePath + "liuyao.dat".
	 */
	public void Create(String filePath,byte _style)
	{
		m_appPath = filePath;
		m_path = m_appPath;
		m_path += Fstyle[_style];
		m_path += ".dat";
		if(!(new File(m_path)).exists())
		{
			try {
				m_hFile = new RandomAccessFile(m_path, "rw");
				m_hFile.setLength(0);
				m_hFile.close();
			} catch (Exception e) {				
			}
		}
	}
	/**
	 * Points m_path at bk1234.dat and truncates that file to zero length on every call, unlike the
	 * other Create.
	 */
	public void Create(String filePath)		//用来存放备份数据
	{
		m_appPath = filePath;
		m_path = m_appPath;
		m_path += "bk1234.dat";
		try {
			m_hFile = new RandomAccessFile(m_path, "rw");
			m_hFile.setLength(0);
			m_hFile.close();
		} catch (Exception e) {				
		}
	}
	/**
	 * Appends at the current end of file, taking the slot index from the file length, so a
	 * 3596-byte file gives index 2. The record's ind and del are set here, replacing the caller's
	 * values. Returns -1 if opening or seeking throws.
	 */
	public int AddData(TDataStruct data)
	{
		int ii;
		
		try {				
			m_hFile = new RandomAccessFile(m_path, "rw");
			ii = (int) m_hFile.length();
			data.ind = ii / D_LEN;
			data.del = 0;
			m_hFile.seek(ii);
			WriteData(data);            
			m_hFile.close();
		} catch (Exception e) {	
			data.ind = -1;
		}
		return data.ind;
	}
	/**
	 * Marks a slot deleted by reading it, setting del to 1 and writing it back in place; the slot
	 * keeps its space and index, and an index outside 0..count-1 is ignored.
	 */
	public void DelData(int ind)
	{
		long llPos;
		int total;
		
		llPos = D_LEN * ind;
		try {
			m_hFile = new RandomAccessFile(m_path, "rw");
			total = (int) m_hFile.length()/D_LEN;
			if(ind < 0 || ind >= total)
				m_hFile.close();
			else
			{
				m_hFile.seek(llPos);
				// The read comes first because WriteData rewrites the whole slot, not just the
				// flag.
				ReadData(m_data);
				m_data.del = 1;
				m_hFile.seek(llPos);
				WriteData(m_data);            
				m_hFile.close();
			}
		} catch (Exception e) {	
		}
	}
	/**
	 * Returns true only for an in-range slot whose del flag is 0; an out-of-range index returns
	 * false without touching data.
	 */
	public boolean ReadData(int ind,TDataStruct data)
	{
		long llPos;
		int total;
		
		llPos = D_LEN * ind;
		try {
			m_hFile = new RandomAccessFile(m_path, "rw");
			total = (int) m_hFile.length()/D_LEN;
			if(ind < 0 || ind >= total)
			{
				m_hFile.close();
				return false;
			}
			m_hFile.seek(llPos);
			ReadData(data);
			m_hFile.close();
		} catch (Exception e) {			
		}
		// If opening throws, nothing is read and the result depends on the del value data already
		// held.
		if(data.del == 0)
			return true;
		else
			return false;
	}
	/**
	 * Opens the file and leaves it open for BatchReadData; BatchRead_End must follow to close it.
	 */
	public void BatchRead_Start()
	{
		try {
			m_hFile = new RandomAccessFile(m_path, "rw");
			m_iTotal = (int) (m_hFile.length()/D_LEN);
		} catch (Exception e) {
			m_iTotal = -1;
		}	
	}
	public void BatchRead_End()
	{
		try{
			m_hFile.close();
		}catch(Exception e){}
	}
	/**
	 * Seeks to slot ind on the handle left open by BatchRead_Start and reads it. Returns false
	 * both for indexes outside 0..m_iTotal-1 and for deleted slots, so callers must scan every
	 * index rather than stop at the first false.
	 */
	public boolean BatchReadData(long ind,TDataStruct data)
	{
		long llPos;
		
		llPos = D_LEN * ind;
		if(ind < 0 || ind >= m_iTotal)
			return false;
		else
		{
			try{
				m_hFile.seek(llPos);
				ReadData(data);     
			}catch(Exception e){}
			
			if(data.del == 0)
				return true;
			else
				return false;
		}		
	}
	/**
	 * Overwrites slot ind with data as given, including its ind and del fields; there is no range
	 * check here.
	 */
	public void EditData(int ind,TDataStruct data)
	{
		long llPos;
		
		llPos = D_LEN * ind;
		try {			
			m_hFile = new RandomAccessFile(m_path, "rw");
			m_hFile.seek(llPos);
			WriteData(data);           
			m_hFile.close();
		} catch (Exception e) {				
		}
	}
	/**
	 * Counts slots, deleted ones included, so the result is the index range rather than the number
	 * of live records. Returns -1 if the file cannot be opened.
	 */
	public int GetRecordCount()
	{
		int total;
		try {			
			m_hFile = new RandomAccessFile(m_path, "rw");
			total = (int) (m_hFile.length()/D_LEN);
			m_hFile.close();
		} catch (Exception e) {
			total = -1;
		}
		return total;
	}
	public void DelAllFile()
	{
		try {
			File file = new File(m_path);
			file.delete();
		} catch (Exception e) {
		}
	}
	/**
	 * Scans every slot and stores into result the index of each live record that passes all
	 * enabled filters, returning how many it stored; result needs room for the whole slot count.
	 * Filters are combined with AND: Iname or Icname 1 means substring and 2 means exact match
	 * after trimming, Bsex compares sex, Bdate keeps years from y1 to y2 inclusive, and sheng -1
	 * disables the province filter.
	 */
	public int SearchData(TSearchData sData,int[] result)
	{
		int k=0;
		int total = 0;
		int count = 0;
		boolean isTrue;
		
		try	{
			m_hFile = new RandomAccessFile(m_path, "rw");
			total = (int)( m_hFile.length() / D_LEN);                
		}catch(Exception e){  
		}
		// There is no seek in the loop: the freshly opened handle starts at 0 and each ReadData
		// advances exactly one slot.
		for(k=0;k<total;k++)
		{
			ReadData(m_data);
			if(m_data.del == 1)
				continue;
			isTrue = true;
			if(sData.Iname > 0)
			{
				if(sData.Iname == 1)
				{
					if(String.valueOf(m_data.name).trim().
							indexOf(String.valueOf( sData.name).trim()) < 0)
						isTrue = false;
				}
				if(sData.Iname == 2)
				{
					if(String.valueOf(m_data.name).trim().compareTo(
							String.valueOf( sData.name).trim()) != 0)
						isTrue = false;
				}
			}
			if(sData.Icname > 0)
			{
				if(sData.Icname == 1)
				{
					if(String.valueOf(m_data.className).trim().
							indexOf(String.valueOf( sData.cname).trim()) < 0)
						isTrue = false;
				}
				if(sData.Icname == 2)
				{
					if(String.valueOf(m_data.className).trim().compareTo(
							String.valueOf( sData.cname).trim()) != 0)
						isTrue = false;
				}				
			}
			if(sData.Bsex == true)
			{
				if(m_data.sex != sData.sex)
					isTrue = false;
			}
			if(sData.Bdate == true)
			{
				// Only date[0], the year, is tested. Example: y1 1980 and y2 1989 keep 1985 and
				// drop 1990.
				if(m_data.date[0] < sData.y1 || m_data.date[0] > sData.y2)
					isTrue = false;
			}
			if(sData.sheng != -1)
			{
				if(m_data.sheng != sData.sheng)
					isTrue = false;
			}			
			if(isTrue == true)
			{
				result[count] = k;
				count++;
			}
		}
		try {
			m_hFile.close();
		} catch (Exception e) {}
		return count;
	}
	
	/**
	 * Writes one slot at the current position in a fixed order that ReadData must mirror. Each
	 * text field is taken from its char array and trimmed, which also drops trailing NUL padding.
	 * It is then encoded with the platform default charset and zero-padded to a slot of three
	 * bytes per char; bytes beyond the slot width are not written.
	 */
	private void WriteData(TDataStruct data)
	{
		byte[] bytes;
		
		try {
			m_hFile.writeInt(data.ind);		//4
			m_hFile.writeByte(data.del);		//1
			
			// m_buf is cleared before each field so bytes left from an earlier, longer field are
			// not written as padding.
			for(int i=0;i<18;i++)
				m_buf[i] = 0;
			bytes = String.valueOf( data.name,0,6).trim().getBytes();
			System.arraycopy(bytes, 0, m_buf, 0, bytes.length);
			m_hFile.write(m_buf, 0, 18);		//18//6
			for(int i=0;i<21;i++)
				m_buf[i] = 0;
			bytes = String.valueOf( data.className,0,7).trim().getBytes();
			System.arraycopy(bytes, 0, m_buf, 0, bytes.length);
			m_hFile.write(m_buf, 0, 21);		//21//7

			m_hFile.writeShort(data.date[0]);	//2
			m_hFile.writeShort(data.date[1]);	//2
			m_hFile.writeShort(data.date[2]);	//2
			m_hFile.writeShort(data.date[3]);	//2
			m_hFile.writeShort(data.date[4]);	//2
			
			m_hFile.writeBoolean(data.nlorgl);	//1
			m_hFile.writeBoolean(data.nlrun);	//1
			m_hFile.writeBoolean(data.sex);		//1
			
			m_hFile.writeShort(data.sheng);		//2
			m_hFile.writeShort(data.shi);		//2
			m_hFile.writeShort(data.shiqu);		//2			
			
			m_hFile.writeFloat(data.jingdu);		//4
			m_hFile.writeFloat(data.weidu);			//4
			
			for(int i=0;i<1503;i++)
				m_buf[i] = 0;
			bytes = String.valueOf( data.tagText,0,501).trim().getBytes();
			System.arraycopy(bytes, 0, m_buf, 0, bytes.length);
			m_hFile.write(m_buf, 0, 1503);		//1503	//501
			for(int i=0;i<63;i++)
				m_buf[i] = 0;
			bytes = String.valueOf( data.event,0,21).trim().getBytes();
			System.arraycopy(bytes, 0, m_buf, 0, bytes.length);
			m_hFile.write(m_buf, 0, 63);	//63	//21
			
			for(int i=0;i<93;i++)
				m_buf[i] = 0;
			bytes = String.valueOf( data.diname,0,31).trim().getBytes();
			System.arraycopy(bytes, 0, m_buf, 0, bytes.length);
			m_hFile.write(m_buf, 0, 93);	//93	//31

			m_hFile.writeInt(data.tagL1);		//4
			m_hFile.writeInt(data.tagL2);		//4
			
			for(int i=0;i<30;i++)
				m_buf[i] = 0;
			bytes = String.valueOf( data.tagCh1,0,10).trim().getBytes();
			System.arraycopy(bytes, 0, m_buf, 0, bytes.length);
			m_hFile.write(m_buf,0,30);			//30
			for (int i = 0; i < 30; i++)
				m_buf[i] = 0;
			bytes = String.valueOf( data.tagCh2,0,10).trim().getBytes();
			System.arraycopy(bytes, 0, m_buf, 0, bytes.length);
			m_hFile.write(m_buf,0,30);			//30
		} catch (IOException e) {
			e.printStackTrace();
		}           
	}	
	/**
	 * Reads one slot at the current position in WriteData's order. Each char array is zeroed first
	 * and then filled with the decoded text stripped of its zero padding, so shorter stored text
	 * leaves no old characters behind.
	 */
	private void ReadData(TDataStruct data)
	{
		int i;
		String sss;
		
		try {
			data.ind = m_hFile.readInt();			//4
			data.del = m_hFile.readByte();			//1
			for(i=0;i<6;i++)
				data.name[i] = 0;
			m_hFile.read(m_buf, 0, 18);				//18//6
			sss = new String(m_buf,0,18).trim();
			sss.getChars(0, sss.length(), data.name, 0);
			for(i=0;i<7;i++)
				data.className[i] = 0;
			m_hFile.read(m_buf, 0, 21);				//21//7
			sss = new String(m_buf,0,21).trim();
			sss.getChars(0, sss.length(), data.className, 0);

			data.date[0] = m_hFile.readShort();		//2
			data.date[1] = m_hFile.readShort();		//2
			data.date[2] = m_hFile.readShort();		//2
			data.date[3] = m_hFile.readShort();		//2
			data.date[4] = m_hFile.readShort();		//2
			
			data.nlorgl = m_hFile.readBoolean();	//1
			data.nlrun = m_hFile.readBoolean();		//1
			data.sex = m_hFile.readBoolean();		//1
			
			data.sheng = m_hFile.readShort();		//2
			data.shi = m_hFile.readShort();			//2
			data.shiqu = m_hFile.readShort();		//2
			
			data.jingdu = m_hFile.readFloat();		//4
			data.weidu = m_hFile.readFloat();		//4
			
			for(i=0;i<501;i++)
				data.tagText[i] = 0;			
			m_hFile.read(m_buf, 0, 1503);			//1503	//501
			sss = new String(m_buf,0,1503).trim();
			sss.getChars(0, sss.length(), data.tagText, 0);
			for(i=0;i<21;i++)
				data.event[i] = 0;
			m_hFile.read(m_buf, 0, 63);				//63	//21
			sss = new String(m_buf,0,63).trim();
			sss.getChars(0, sss.length(), data.event, 0);	
			
			for(i=0;i<31;i++)
				data.diname[i] = 0;
			m_hFile.read(m_buf, 0, 93);				//93	//31
			sss = new String(m_buf,0,93).trim();
			sss.getChars(0, sss.length(), data.diname, 0);

			data.tagL1 = m_hFile.readInt();			//4
			data.tagL2 = m_hFile.readInt();			//4
			
			for(i=0;i<10;i++)						//30
				data.tagCh1[i] = 0;
			m_hFile.read(m_buf, 0, 30);
			sss = new String(m_buf,0,30).trim();
			sss.getChars(0, sss.length(), data.tagCh1, 0);
			for(i=0;i<10;i++)						//30
				data.tagCh2[i] = 0;
			m_hFile.read(m_buf, 0, 30);
			sss = new String(m_buf,0,30).trim();
			sss.getChars(0, sss.length(), data.tagCh2, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Walks the space-terminated list from GetAllNames and compares each name ignoring case.
	 * Example: with list "Li Wang " and name "wang", "Li" is skipped and "Wang" matches, returning
	 * true.
	 */
	public boolean IsNameExists(String name)
	{
		int ind,ind0;
		
		m_nameAll = GetAllNames();
		ind0 = 0;
		do{
			ind = m_nameAll.indexOf(" ", ind0);
			if(ind > 0)
			{
				if(m_nameAll.substring(ind0, ind).compareToIgnoreCase(name)==0)
					return true;
				ind0 = ind + 1;
			}
		}while(ind > 0);
		
		return false;
	}
	/**
	 * Collects the trimmed name of every live slot, each followed by one space; returns an empty
	 * string if the file cannot be opened.
	 */
	private String GetAllNames()
	{
		String sss = "";
		int total,i;
		TDataStruct data = new TDataStruct();
		
		try {
			m_hFile = new RandomAccessFile(m_path, "rw");
			total = (int)(m_hFile.length()/D_LEN);
			sss = "";

			for(i=0;i<total;i++)
			{
				m_hFile.seek(i * D_LEN);
				ReadData(data);
				if(data.del == 1)
					continue;
				sss += String.format("%s ", String.valueOf(data.name).trim());
			}
			m_hFile.close();
		} catch (Exception e) {				
		}
		return sss;
	}

	/**
	 * Parses one line "name sex Y-M-D-H:M [province-city]" into data. Returns false for a
	 * malformed line or a name already present, and throws NumberFormatException for a date or
	 * time that is not a number. Returns true otherwise, with an unknown place mapped to the
	 * defaults.
	 */
	private boolean TxtMing_Split(String line,ArrayList[] strArray,TDataStruct data)
	{
		int i,j,k;
		String sss,ttt;
		
		ttt = line;
		// Removing CR lets lines with CRLF endings, as Export_TxtRecord writes them, parse the
		// same as LF lines.
		if(line.indexOf("\r") > 0)
			ttt = line.replace("\r", "");
		// The name ends at the first space and is cut to 5 chars; a line starting with a space
		// returns false.
		i = ttt.indexOf(" ");
		if(i < 1)
			return false;
		else
		{
			if(i > 5)
				sss = ttt.substring(0, 5);
			else
				sss = ttt.substring(0, i);
			System.arraycopy(sss.toCharArray(), 0, data.name, 0, sss.length());
			// Each name in m_nameAll ends in a space, so only a whole name matches.
			if((" " + m_nameAll).indexOf(" " + sss + " ") >= 0)
				return false;
			sss = ttt.substring(i+1, ttt.length());
			sss = sss.trim();
			i = sss.indexOf(" ");
			if(i < 1)
				return false;
			else
			{
				ttt = sss.substring(0, i);
				// Any token other than this literal gives false.
				if(ttt.compareTo("\u7537") == 0)
					data.sex = true;
				else
					data.sex = false;
				sss = sss.substring(i+1, sss.length());
				sss = sss.trim();
				// Date parts are found by successive delimiters. Example: "1990-5-12-8:30" gives
				// 1990, 5, 12, 8, 30, and the minute runs to the end of the text when no place
				// follows.
				i = sss.indexOf("-",0);
				if(i < 1)
					return false;
				else
				{
					ttt = sss.substring(0, i);
					data.date[0] = (short)Integer.parseInt(ttt);
					j = sss.indexOf("-",i+1);
					if(j < 1)
						return false;
					else
					{
						ttt = sss.substring(i+1, j);
						data.date[1] = (short)Integer.parseInt(ttt);
						i = sss.indexOf("-",j+1);
						if(i < 1)
							return false;
						else
						{
							ttt = sss.substring(j+1, i);
							data.date[2] = (short)Integer.parseInt(ttt);
							j = sss.indexOf(":",i+1);
							if(j < 1)
								return false;
							else
							{
								ttt = sss.substring(i+1, j);
								data.date[3] = (short)Integer.parseInt(ttt);
								i = sss.indexOf(" ",j+1);
								// No space after the minute means no place: the record gets sheng
								// 0, shi 0, the default place name and coordinates 120, 30.
								if(i < 1)
								{
									ttt = sss.substring(j+1, sss.length());
									data.date[4] = (short)Integer.parseInt(ttt);
									data.sheng = 0;
									data.shi = 0;
									"未知地".getChars(0, 3, data.diname, 0);
									data.jingdu = 120;
									data.weidu = 30;
									return true;
								}
								else
									ttt = sss.substring(j+1, i);
								data.date[4] = (short)Integer.parseInt(ttt);
								ttt = sss.substring(i+1, sss.length());
								ttt = ttt.trim();
								// diname keeps up to 30 chars of the whole place text, province
								// and city together.
								if(ttt.length() > 30)
									System.arraycopy(ttt.substring(0, 30).toCharArray(), 0, data.diname, 0, 30);
								else
									System.arraycopy(ttt.toCharArray(), 0, data.diname, 0, ttt.length());
								j = ttt.indexOf("-",0);
								if(j < 1)
									return false;
								else
								{
									String pro,city;
									
									pro = ttt.substring(0, j);
									city = ttt.substring(j+1, ttt.length());
									data.sheng = -1;
									data.shi = -1;
									// The province is matched against the head of each of the 34
									// lists; sheng is stored 1-based so that 0 can mean unknown.
									for(i=0;i<34;i++)
									{
										if(((String) strArray[i].get(0)).compareTo(pro) == 0)
										{
											data.sheng = (short)(i+1);
											break;
										}
									}
									if(data.sheng != -1)
									{
										j = -1;
										// City entries start at index 1 in the form
										// name=deg:min*deg:min, and shi is stored 0-based.
										// Example: "X=116:28*39:54" gives jingdu 116 + 28/60 ≈
										// 116.47 and weidu 39 + 54/60 = 39.9.
										for(k=1;k<strArray[data.sheng-1].size();k++)
										{
											sss = (String) strArray[data.sheng-1].get(k);
											i = sss.indexOf("=");
											ttt = sss.substring(0,i);
											if(ttt.compareTo(city) == 0)
												j = k;
											if(j != -1)
											{
												data.shi = (short)(k-1);
												i++;
												ttt = sss.substring(i,sss.indexOf(":",i));
												data.jingdu = Integer.parseInt(ttt);
												i = sss.indexOf(":",i);
												ttt = sss.substring(i+1,sss.indexOf("*",i+1));
												j = Integer.parseInt(ttt);
												data.jingdu += j / 60.;
												i = sss.indexOf("*",i+1);
												ttt = sss.substring(i+1,sss.indexOf(":",i+1));
												data.weidu = Integer.parseInt(ttt);
												i = sss.indexOf(":",i+1);
												ttt = sss.substring(i+1,sss.length());
												j = Integer.parseInt(ttt);
												data.weidu += j / 60.;
												break;
											}
										}
									}
									// A province or city missing from the table falls back to the
									// same defaults as a line without a place.
									if(data.sheng == -1 || data.shi == -1)
									{
										data.sheng = 0;
										data.shi = 0;
										"未知地".getChars(0, 3, data.diname, 0);
										data.jingdu = 120;
										data.weidu = 30;
									}
								}
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Fills each of strArray[0..33] with a province name from Global.DiName[1..34] at index 0,
	 * followed by the city entries of the matching string resource split on '-'. Only text
	 * followed by '-' is added, so every entry, the last one included, must end in '-'.
	 * strArray[34] holds only the default place name.
	 */
	private void Provinces_cities_Name(ArrayList[] strArray)
	{
		int i,j,k,id0;
		String names;
		
		for(i=0;i<34;i++)		//最后一个为未知地
		{
			strArray[i].clear();
			j = i + 1;
			strArray[i].add(Global.DiName[j]);
			id0 = 0;
			
			switch(j)
			{
				case 1:
					id0 = R.string.id1;
					break;
				case 2:
					id0 = R.string.id2;
					break;
				case 3:
					id0 = R.string.id3;
					break;
				case 4:
					id0 = R.string.id4;
					break;
				case 5:
					id0 = R.string.id5;
					break;
				case 6:
					id0 = R.string.id6;
					break;
				case 7:
					id0 = R.string.id7;
					break;
				case 8:
					id0 = R.string.id8;
					break;
				case 9:
					id0 = R.string.id9;
					break;
				case 10:
					id0 = R.string.id10;
					break;
				case 11:
					id0 = R.string.id11;
					break;
				case 12:
					id0 = R.string.id12;
					break;
				case 13:
					id0 = R.string.id13;
					break;
				case 14:
					id0 = R.string.id14;
					break;
				case 15:
					id0 = R.string.id15;
					break;
				case 16:
					id0 = R.string.id16;
					break;
				case 17:
					id0 = R.string.id17;
					break;
				case 18:
					id0 = R.string.id18;
					break;
				case 19:
					id0 = R.string.id19;
					break;
				case 20:
					id0 = R.string.id20;
					break;
				case 21:
					id0 = R.string.id21;
					break;
				case 22:
					id0 = R.string.id22;
					break;
				case 23:
					id0 = R.string.id23;
					break;
				case 24:
					id0 = R.string.id24;
					break;
				case 25:
					id0 = R.string.id25;
					break;
				case 26:
					id0 = R.string.id26;
					break;
				case 27:
					id0 = R.string.id27;
					break;
				case 28:
					id0 = R.string.id28;
					break;
				case 29:
					id0 = R.string.id29;
					break;
				case 30:
					id0 = R.string.id30;
					break;
				case 31:
					id0 = R.string.id31;
					break;
				case 32:
					id0 = R.string.id32;
					break;
				case 33:
					id0 = R.string.id33;
					break;
				case 34:
					id0 = R.string.id34;
					break;
			}
			names = m_activity.getResources().getString(id0);
			
			id0 = 0;
			for(k=0;k<names.length();k++)
			{
				if(names.charAt(k) == '-')
				{
					String name = names.substring(id0, k);
					strArray[i].add(name);
					id0 = k + 1;
				}
			}
		}
		strArray[34].add("未知地");		
	}

	/**
	 * Imports every regular file in directory path whose name is at least 5 characters and ends in
	 * "txt". Each record's class name is the file name minus its last 4 characters, cut to 6.
	 * Lines parsed by TxtMing_Split are appended as new slots; malformed lines and names already
	 * stored or seen earlier in the import are skipped. Returns the number added, or -1 if the
	 * database or an input file cannot be opened or a seek or close throws.
	 */
	public int Import_TxtRecord(String path) throws IOException
	{
		File f;
		File[] files;
		int count,j,k,l,fileNum;
		String sss,ttt,mainName;
		boolean returnValue = true;
		byte[] buf = new byte[1024];
		FileInputStream fi;
		int ilen=0,jLen;
		TDataStruct data = new TDataStruct();
		ArrayList[] strArray = new ArrayList[35];	//最后一个为未知地
		
		// Loaded once and then extended per imported line, so duplicates within the same import
		// are rejected too. GetAllNames opens and closes m_hFile, so it comes before the open.
		m_nameAll = GetAllNames();
		try	{
			m_hFile = new RandomAccessFile(m_path, "rw");
			// The end offset is tracked locally from here on instead of re-reading the length for
			// each appended record.
			ilen = (int) m_hFile.length();
		}catch(IOException e){ 
			ilen = 0;
			returnValue = false;
		}
		if(!returnValue)
			return -1;
		count = 0;
		
		for(k=0;k<35;k++)
			strArray[k] = new ArrayList<String>();
		// The place table is loaded once for all files, since every line's place lookup uses it.
		Provinces_cities_Name(strArray);            
		returnValue = true;
		
		for(k=0;k<501;k++)data.tagText[k] = 0;
		
		f = new File(path);
		files = f.listFiles();
		fileNum = files.length;
		for(j=0;j<fileNum && returnValue;j++)
		{
			sss = files[j].getName();
			if(files[j].isFile())
			{
				if(sss.length() < 5)
					continue;
				ttt = sss.substring(sss.length()-3, sss.length());
				if(ttt.compareTo("txt") != 0)
					continue;
				mainName = sss.substring(0, sss.length()-4);				//文件的主名
				if(mainName.length() > 6)
					mainName = mainName.substring(0, 6);
				
				try {
					fi = new FileInputStream(files[j].getPath());
					// Bytes are gathered whole before decoding, so a character split between
					// two reads is not broken.
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					do{
						for(k=0;k<1024;k++)buf[k] = 0;
						jLen = fi.read(buf);
						if(jLen > 0)
						{
							if(jLen < 1024)buf[jLen] = 0;
							bytes.write(buf, 0, jLen);
						}
					}while(jLen!=-1);
					fi.close();
					// The text is decoded with the platform default charset.
					sss = bytes.toString();
				} catch (Exception e) {
					returnValue = false;
					break;
				}
					
				jLen = 0;
				// Only text ending in a newline counts as a line, so a final line without one is
				// not imported.
				do{
					k = sss.indexOf("\n",jLen);
					if(k != -1)
					{
						ttt = sss.substring(jLen, k);
						// Name, class and place arrays are zeroed per line so a shorter value
						// keeps no characters from the previous line.
						for(l=0;l<31;l++)
						{
							data.diname[l] = 0;
							if(l < 7)data.className[l] = 0;
							if(l < 6)data.name[l] = 0;
						}
//系统类别占用输入文件的主名
						data.nlorgl = false;
						// With nlorgl false, Export_TxtRecord writes the stored date unchanged,
						// matching the text it came from.
						data.nlrun = false;
						System.arraycopy(mainName.toCharArray(), 0, data.className, 0, mainName.length());
						boolean bLine;
						try {
							bLine = TxtMing_Split(ttt,strArray,data);
						} catch (NumberFormatException e) {
							bLine = false;	// a date or time that is not a number: the line is skipped
						}
						if(bLine)
						{	
							m_nameAll += String.format("%s ", String.valueOf(data.name).trim());
							try 
							{			
								// Slot indexing is the same as in AddData, but uses the tracked
								// offset.
								data.ind = ilen / D_LEN;
								data.del = 0;
								m_hFile.seek(ilen);
								WriteData(data);
								ilen += D_LEN;
								returnValue = true;
								count++;
							} 
							catch (Exception e) 
							{	
								returnValue = false;
							}
						}	 					
						jLen = k + 1;
					}
				}while(k!=-1 && returnValue);	
			}									
		}
		
		try {
			m_hFile.close();
		} catch (Exception e) {
			returnValue = false;
		}
		if(returnValue)
			return count;
		else
			return -1;
	}		

	/**
	 * Writes live records into one text file per class name, path/className.txt, replacing any
	 * existing file. Lines use the format Import_TxtRecord reads, in UTF-8 with CRLF endings.
	 * Returns false if any step throws.
	 */
	public boolean Export_TxtRecord(String path)
	{
		MYiDateEx yiDate=new MYiDateEx();
		int k,i,j,total;
		boolean returnValue;
		TDataStruct data = new TDataStruct();
		StringBuffer pg = new StringBuffer();
		ArrayList[] strArray = new ArrayList[15];
		String sss,ttt;
		short[] solar = new short[5];
		File file;
		FileOutputStream fo;
		
		returnValue = false;
		for(i=0;i<15;i++)
		{
			strArray[i] = new ArrayList<String>();
			strArray[i].clear();
		}
		
		try {
			m_hFile = new RandomAccessFile(m_path, "rw");
			total = (int)(m_hFile.length()/D_LEN);
			m_hFile.seek(0);
			j = 0;
			for(i=0;i<total;i++)
			{
				ReadData(data);
				if(data.del == 1)
					continue;
				ttt = String.valueOf(data.className).trim();
				// Looks for a bucket already headed by this class; if there is none, k ends at j,
				// the next unused bucket, which then takes the class as its head.
				for(k=0;k<j;k++)
				{
					if(strArray[k].size() > 0)
					{
						sss = (String) strArray[k].get(0);
						if(sss.compareTo(ttt) == 0)
							break;
					}
				}
				// k reaches 15 only after all 15 buckets are in use; every new class after that
				// shares bucket 14, whose file is named after the first class placed there.
				if(k >= 15)						//超过15类时，统统放在最后一栏
					k = 14;
				if(strArray[k].size() == 0)
				{
					strArray[k].add(ttt);
					j++;
				}					
				sss = String.valueOf(data.name).trim();
				if(data.sex == true)
					sss += " 男";
				else
					sss += " 女";
				// When nlorgl is set, the fields written are those Nong_Gong puts into solar;
				// otherwise date is copied unchanged.
				if(data.nlorgl)
					yiDate.Nong_Gong(data.date, solar, data.nlrun, pg);
				else
				{
					for(int n=0;n<5;n++)
						solar[n] = data.date[n];
				}
				sss += String.format(" %d-%d-%d-%d:%d", solar[0],solar[1],solar[2],solar[3],solar[4]);
				// A place is written only when sheng is non-zero, so records holding the default
				// place export without one and get the defaults again on re-import.
				if(data.sheng != 0)
					sss += String.format(" %s",String.valueOf(data.diname).trim());
				strArray[k].add(sss);
			}
			m_hFile.close();
			
			for(k=0;k<15;k++)					//只有大于1时，才有记录
			{
				// Index 0 holds the class name, so a bucket needs more than one entry to have any
				// records.
				if(strArray[k].size() > 1)
				{
					sss = String.format("%s/%s.txt",path,(String)strArray[k].get(0));
					file = new File(sss);
					if(file.exists())
						file.delete();
					fo = new FileOutputStream(sss);
					for(i=1;i<strArray[k].size();i++)
					{
						ttt = (String)strArray[k].get(i) + "\r\n";
						byte b[] = ttt.getBytes("UTF-8");
						fo.write(b,0,b.length);
					}
					fo.close();
				}				
			}
			
			returnValue = true;
		} catch (Exception e) {				
		}
		return returnValue;
	}

}
