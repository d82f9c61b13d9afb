/*
 * Base for transfer descriptions, holding only the total byte count given at construction.
 */
package app.share;

public abstract class TransferTask2 {
	public long bytesTotal;

	public TransferTask2(long length) {
		this.bytesTotal = length; 
  }
  
	@Override
	public String toString(){
		return "bytesTotal = " + bytesTotal;
	}

}
