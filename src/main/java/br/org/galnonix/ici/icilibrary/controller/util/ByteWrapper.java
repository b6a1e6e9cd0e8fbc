package br.org.galnonix.ici.icilibrary.controller.util;

/**
 * Growable byte buffer where mark is the count of bytes written and bytes may be longer than that.
 */
public class ByteWrapper {
	
	public byte[] bytes;
	private int mark;
	private String charset = "UTF-8";

	public ByteWrapper() {
		this(0);
	}
	
	public void append(String str) {
		try {
			append(str.getBytes(this.charset));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String toString() {
		try {
			// Decodes only the written part of the array, up to mark.
			return new String(this.bytes, 0, this.mark, this.charset);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public ByteWrapper(String charset) {
		this(0);
		this.charset = charset;
	}
	
	public void append(byte[] bytes) {
		this.append(bytes, bytes.length);
	}
	
	public ByteWrapper(int capacity) {
		this.bytes = new byte[capacity];
		this.mark = 0;
	}
		
	/**
	 * Takes the last limite bytes of the written part; returns an empty string
	 * when the written part is shorter.
	 */
	public String getLastChars(int limite) {
		try {
			if (this.mark >= limite) {
				int len = limite,
					pos = 0;
				
				byte[] word = new byte[len];
				
				for (int i = this.mark - len; i < this.mark; i++) 
					word[pos++] = this.bytes[i];
				
				return new String(word, charset);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * Overwrites the last limite written bytes with 0xFF and lowers mark by limite; the array keeps
	 * its length.
	 */
	public void removeLast(int limite) {
		if (this.mark >= limite) 
			for (int i = this.mark - limite, end = this.mark; i < end; i++) {
				this.bytes[i] = (byte) 0xFF;
				mark--;
			}
	}
	
	public void append(byte[] bytes, int len) {
		try {
			if (bytes != null && len > 0)
				if(((mark + len) <= this.bytes.length)) {
					System.arraycopy(bytes, 0, this.bytes, mark, len);
					mark += len;
				} else {
					// Grows to exactly mark + len: with 4 bytes written and 3 appended, the new
					// array has length 7.
					byte[] swap = new byte[mark + len];
					System.arraycopy(this.bytes, 0, swap, 0, mark);
					System.arraycopy(bytes, 0, swap, mark, len);
					mark += len;
					this.bytes = swap;
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
