/*
 * Uploads a bitmap as a JPEG in a multipart/form-data POST, alongside the form fields action, ver,
 * uid and token. The constructor only stores its arguments. send compresses the image, writes the
 * text headers from createBoundaryMessage, then the raw JPEG bytes, then the closing delimiter,
 * and converts the response body with convertToString. The result is the body text, or null if any
 * step throws.
 */
package app.Rennomex.network;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpMultipartRequest{
 
	/**
	 * Every delimiter line in the body is "--" followed by this value.
	 */
	private final static String BOUNDARY = "---------------------------14737809831466499882746641449";
	/**
	 * Must be non-null: send compresses it before entering the try block, so a null here is not
	 * caught.
	 */
	private Bitmap imageBmp;
	private String url;
	private String imageName;
	private String uid;
	private String token;
	private int action;
 
	public HttpMultipartRequest(String url,String imageName,String uid,String token, int action,Bitmap imageBmp){
		this.url = url;
		this.imageName = imageName;
		this.uid = uid;
		this.token = token;
		this.action = action;
		this.imageBmp = imageBmp;
	}
 
	public String send(){
		URLConnection urlConnection = null;
		String res = null;
		
		//画像データをJPEGで圧縮
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// At quality 100 the whole JPEG is held in memory before the connection opens.
		imageBmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
 
		try{
			URL connectURL = new URL(url);
			urlConnection = connectURL.openConnection();
			urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			urlConnection.setRequestProperty("User-Agent", "Android");
			((HttpURLConnection)urlConnection).setRequestMethod("POST");
			// Without setDoOutput, getOutputStream below would throw instead of giving a request
			// body.
			urlConnection.setDoOutput(true);
			urlConnection.connect();
 
			OutputStream os = urlConnection.getOutputStream();
			os.write(createBoundaryMessage().getBytes("UTF-8"));
			os.write(bos.toByteArray());
			// The leading CRLF ends the file data, and the trailing "--" after the boundary marks
			// the end of the body.
			String postmsg = "\r\n--" + BOUNDARY + "--\r\n";
			Log.d("postmsg", postmsg);			
			os.write(postmsg.getBytes("UTF-8"));
			os.flush();
			os.close();
 
			// For HTTP error statuses HttpURLConnection throws here, so res stays null.
			InputStream is = urlConnection.getInputStream();
			res = convertToString(is);
		}catch(Exception e){
			Log.d("HttpMultipartRequest:", e.getMessage());
		}finally{
			if(urlConnection != null){
				// disconnect
				((HttpURLConnection)urlConnection).disconnect();
			}
		}
		return res;
	}
	
	private String createBoundaryMessage(){
		// The body opens with CRLF before the first delimiter; multipart parsers ignore any text
		// before the first boundary.
		StringBuffer res = 
			new StringBuffer("\r\n--")
			.append(BOUNDARY)
			.append("\r\n");
 
		// actionを追加	
		res.append("Content-Disposition: form-data; name=\"action\"" + "\r\n\r\n" + Integer.toString(action) + "\r\n");
		// Each field is a disposition header, a blank line, its value and CRLF, followed by the
		// next delimiter.
		res.append("--" + BOUNDARY + "\r\n");
		
		// verを追加	
		res.append("Content-Disposition: form-data; name=\"ver\"" + "\r\n\r\n" + "1" + "\r\n");
		res.append("--" + BOUNDARY + "\r\n");
 
		// uidを追加	
		res.append("Content-Disposition: form-data; name=\"uid\"" + "\r\n\r\n" + uid + "\r\n");
		res.append("--" + BOUNDARY + "\r\n");

		// tokenを追加
		res.append("Content-Disposition: form-data; name=\"token\"" + "\r\n\r\n" + token + "\r\n");	
		res.append("--" + BOUNDARY + "\r\n");
 
		// ファイルの指定
		res.append("Content-Disposition: form-data; name=\"userfile\"; filename=" + "\"" + imageName + "\"" + "\r\n");
 
		// ファイルのコンテントタイプ
		res.append("Content-Type: application/octet-stream" + "\r\n");
		// This blank line ends the file part's headers; send writes the JPEG bytes straight after
		// it.
		res.append("\r\n");
 
		return res.toString();
	}
	
	private String convertToString(InputStream is){
		BufferedReader bufferReader = null;
		StringBuilder result = null;
		try {
			bufferReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			result = new StringBuilder();
			// readLine strips line endings and each line gets "\n" back, so "ok\r\n" becomes
			// "ok\n" and an unterminated "ok" also becomes "ok\n".
			for (String line = null; (line = bufferReader.readLine()) != null;)
				result.append(line).append("\n");
		} catch (UnsupportedEncodingException e) {
			Log.e("HttpMultipartRequest:", e.getMessage());
			return null;
		} catch (IOException e) {
			Log.e("HttpMultipartRequest:", e.toString());
			return null;
		} finally {
			try {
				// Errors while closing are swallowed, so a body that was read completely is still
				// returned.
				is.close();
				if (bufferReader != null){
					bufferReader.close();
				}
			} catch (IOException e) {
			}
		}
		// InputStream -> String
		return result.toString();
	}
 
}
