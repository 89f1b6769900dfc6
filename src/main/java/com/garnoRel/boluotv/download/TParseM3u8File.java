package com.garnoRel.boluotv.download;

import com.garnoRel.boluotv.util.FileUtil;
import com.garnoRel.boluotv.util.SLog;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TParseM3u8File{
	public final static String kM3u8Header	=	"#EXTM3U";
	public final static String kEXTINF	=	"#EXTINF";
	public final static String kEXT_BREAKLINE	=	"\n";
	public final static String kEXT_BREAKLINEEx	=	"\r\n";
	/**
	 * Matches the header anywhere in the text, not only on the first line.
	 */
	public static boolean isM3u8File(String strData){
		return strData.indexOf(kM3u8Header)!=-1;
	}
	/**
	 * Replaces every segment line of the m3u8 file with a local "_N.ts" name
	 * and saves the result; returns the original segment lines, or null if the
	 * file ends inside an entry or cannot be read or saved.
	 */
	public static List<String> parseAndSave(String strFile,String strSavePath,String strHeader){
		List<String> listItem = new ArrayList<String>();
		try {
			InputStream input = new FileInputStream(strFile);
			StringBuffer strData = new StringBuffer(FileUtil.read(input));
			int nOffset = 0;
			int nCount = 0;
			boolean bRel = true;
			if(strData.indexOf(kEXT_BREAKLINEEx)!=-1){ 
			}
			do{
				nOffset = strData.indexOf(kEXTINF,nOffset);
				if(nOffset==-1){
					break;
				} 
				// Moves to the start of the line after the #EXTINF tag, which holds the segment
				// URI.
				nOffset = strData.indexOf(kEXT_BREAKLINE,nOffset)+1;
				if(nOffset == 0){
					bRel = false;
					break;
				}
				int nStart = nOffset;
				nOffset = strData.indexOf(kEXT_BREAKLINE,nOffset);
				if(nOffset == -1){
					bRel = false;
					break;
				} 
				// extract, without the '\r' of a CRLF line end
				if(strData.charAt(nOffset-1)=='\r'){
					nOffset-=1;
				}
				String	strItem = strData.substring(nStart,nOffset);
				listItem.add(strItem);
				// construct
				String strContent = strHeader+(String.format("_%d.ts",nCount));
				int nLen = nOffset-nStart-strContent.length();
				strData.replace(nStart, nOffset, strContent);				
				// reset offset
				if(nLen>0){
					nOffset-=nLen;
				}else{
					nOffset-=nLen;
				} 
				nCount++;
			}while(nOffset<strData.length());
			// When the last entry has no terminating newline, nothing is written and the caller
			// gets null, as when the write fails.
			if(!bRel||!FileUtil.writeString(strSavePath, strData.toString())){
				return null;
			}
		} catch (OutOfMemoryError ex){
			SLog.e(ex.toString(),ex);			
			return null;
		} catch (Exception e) {
			SLog.e(e.toString(),e);
			return null;
		}
		return listItem;
	}
}
