package org.braviNix.j2me.moneymanager.view;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.braviNix.MoneyManager;
import org.braviNix.j2me.moneymanager.dao.ExpenseFilter;
import org.braviNix.j2me.moneymanager.dao.OrderComparator;
import org.braviNix.j2me.util.DateFormatter;
import org.braviNix.j2me.util.FixedPoint;

/**
 * Uploads one report on its own thread and always ends with an alert on owner: confirmation on
 * success, error otherwise.
 */
final class ReportUploader implements Runnable
{
	// declarations
	private MoneyManager app;
	private ScreenHost owner;
	private Date reportDate;
	private String reportTitle;
	private String reportNote;
	private String errorMessage;

	// construction

	public ReportUploader(MoneyManager app, final ScreenHost owner,
		Date date, String title, String note)
	{
		this.errorMessage = "";

		this.app = app;
		this.owner = owner;
		this.reportDate = date;
		this.reportTitle = title;
		this.reportNote = note;
	}

	//implement Runnable
	public final void run()
	{
		try
		{
			sendReport();
		}
		catch (Exception e)
		{
			String who = getClass().getName();
			System.err.println( who + ".run(): " + e.getMessage() );
		}
	}

	/**
	 * sendReport runs on a new thread so the blocking HTTP call does not hold up the caller of
	 * start.
	 */
	public final void start()
	{
		try
		{
			// start the thread
			Thread t = new Thread(this);
			t.start();
		}
		catch (Exception e)
		{
			String who = getClass().getName();
			System.err.println( who + ".start(): " + e.getMessage() );
		}
	}

	/**
	 * Connects to the report server, sends the report and shows the
	 * result to the user.
	 */
	private void sendReport()
	{
		// note: this is the upload to the server servlet

		HttpConnection c = null;

		OutputStream os = null;
		InputStream is = null;

		boolean success = false;

		// serialization code version.
		final String version = "2";

		try
		{
			// Open an http connection with the server.
			final String url = "http://reports.example/report.aspx";
			c = (HttpConnection) Connector.open(url);

			c.setRequestMethod("POST");
			c.setRequestProperty("User-Agent",
				System.getProperty("microedition.platform"));
			c.setRequestProperty(
				"Content-Type", "application/x-www-form-urlencoded");

			os = c.openOutputStream();

			// Header record: the version, then '|'-separated fields in this fixed order, ended by
			// '\n'. One line per expense follows. getBytes uses the device's default encoding.
			os.write( escapeField(version).getBytes() );

			String dateStr = DateFormatter.formatDate(this.reportDate);
			os.write( ("|" + escapeField(dateStr)).getBytes() );
			os.write( ("|" + escapeField(this.reportTitle)).getBytes() );
			os.write( ("|" + escapeField(this.reportNote)).getBytes() );

			os.write( ("|" + escapeField(
				System.getProperty("microedition.platform"))).getBytes() );

			os.write( ("|" + escapeField(
				System.getProperty("microedition.encoding"))).getBytes() );

			os.write( ("|" + escapeField(
				System.getProperty("microedition.configuration"))).getBytes() );

			os.write( ("|" + escapeField(
				System.getProperty("microedition.profiles"))).getBytes() );

			// The newline ends the header record.
			os.write( ("|" + escapeField(
				System.getProperty("microedition.locale")) + "\n").getBytes() );

			writeExpenses( os );

			os.flush();

			is = c.openInputStream();

			// Succeeds only on HTTP 200 with a body of exactly "OK" after trimming.
			success = readResponse(c, is);

			// close everything up
			os.close();
			is.close();
			c.close();
		}
		catch (Exception e)
		{
			String who = getClass().getName();
			System.err.println(
				who + ".sendReport(): " + e.getMessage() );

			// The earlier message is kept when the exception has none.
			if ( e.getMessage() != null )
				this.errorMessage = e.getMessage();
		}
		finally
		{
			// display result to the user via status screen

			if ( success )
			{
				// This runs in finally, so the user gets an alert even after an exception;
				// errorMessage may then be empty.
				String message = app.getMessages().getString(70);
				owner.showAlert(
					message, true, owner, AlertType.CONFIRMATION );
			}
			else
			{
				String message = app.getMessages().getString(71) +
					"\n" + this.errorMessage;

				owner.showAlert(
					message, true, owner, AlertType.ERROR);
			}
		}
	}

	/**
	 * Writes expense list as record data to the output stream.
	 *
	 * @param os the output stream destination
	 */
	private void writeExpenses( OutputStream os )
	{
		RecordStore rs = null;
		RecordEnumeration re = null;

		try
		{
			// get a handle to the expenses
			final String RECORDSTORE_NAME = "8_MoneyManager_Spesa";

			// Only records matching the report date are taken, in the comparator's order.
			OrderComparator order = new OrderComparator();

			// filter by the report date
			Calendar calendar = Calendar.getInstance();
			calendar.setTime( this.reportDate );

			ExpenseFilter filter = new ExpenseFilter(calendar);

			rs = RecordStore.openRecordStore(RECORDSTORE_NAME, true);

			// get the matching records, ordered

			re = rs.enumerateRecords( filter, order, false );
			re.reset();

			// Starts with a 100-byte buffer and replaces it, along with both streams, only when a
			// record is larger. For example, a 150-byte record swaps in a 150-byte buffer that
			// later records reuse.
			byte[] dataIn = new byte[100];
			ByteArrayInputStream bais = new ByteArrayInputStream(dataIn);
			DataInputStream dis = new DataInputStream(bais);

			if ( re.numRecords() > 0 )
			{
				while (re.hasNextElement())
				{
					// read into the byte array, then use the
					// data input stream to read byte by byte
					// of datum

					bais.reset();
					// The bais.reset above rewinds the stream, so each record is read from byte 0.
					int recordId = re.nextRecordId();

					// grow the buffer to fit the record
					if ( rs.getRecordSize(recordId) > dataIn.length )
					{
						dataIn = new byte[rs.getRecordSize(recordId)];
						bais = new ByteArrayInputStream(dataIn);
						dis = new DataInputStream(bais);
					}
					rs.getRecord(recordId, dataIn, 0);

					// read in same order in which we wrote

					long date = dis.readLong();

					String when = DateFormatter.formatDate(new Date(date));

					long expenseCents = dis.readLong();
					String expense = FixedPoint.formatFixed(expenseCents, 2);

					String title = dis.readUTF();

					String note = dis.readUTF();

					// Output order is date, title, note, amount, unlike the stored order of date,
					// amount, title, note.
					os.write( (escapeField(when)
						+ "|" + escapeField(title)
						+ "|" + escapeField(note)
						+ "|" + escapeField(expense) + "\n").getBytes() );

				} // for expenses
			}

			// close everything up

			bais.close();
			dis.close();
			rs.closeRecordStore();

			// clean up resources
			re.destroy();
			filter.close();
			order.close();
		}
		catch (Exception e)
		{
			// Errors here are only logged. sendReport goes on to read the response, so the upload
			// can report success with fewer expense lines.
			String who = getClass().getName();
			System.err.println( who + ".writeExpenses( OutputStream os ): " +
				e.getMessage() );
		}
	}

	private boolean readResponse(HttpConnection c, InputStream in)
	{
		this.errorMessage = "";
		boolean success = false;

		try
		{
			if ( c.getResponseCode() == HttpConnection.HTTP_OK )
			{
				byte[] buf = null;

				// length is -1 when unknown, e.g. transfer-encoding=chunked
				int bytesAvailable = (int)c.getLength();
				String s = null;

				if ( bytesAvailable != -1 )
				{
					// A length of 0 gives an empty body, which fails the "OK" check.
					buf = new byte[bytesAvailable];

					// The servlets response should be nothing but the OK
					in.read(buf);

					s = new String(buf);
				}
				else
				{
					// use a byte array output stream
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					int i;
					// With an unknown length, the body is read byte by byte until end of stream.
					while ( (i=in.read()) != -1)
						baos.write(i);

					buf = baos.toByteArray();
					s = new String(buf);

					baos.close();
				}

				if ( s.trim().equals( "OK" ) )
				{
					success = true;
				}
				else
				{
					// A 200 response with any other body counts as failure with no message.
					this.errorMessage = "";
					success = false;
				}

			} // http ok
			else
			{
				// http error
				String msg = c.getResponseMessage();

				// An empty message is kept when the server sends none.
				if ( msg != null )
					this.errorMessage = msg;

				success = false;
			}

		}
		catch (Exception e)
		{
			if ( e.getMessage() != null )
				this.errorMessage = e.getMessage();
		}

		return success;
	}

	/**
	 * Returns the field with reserved delimiters embedded within replaced
	 * with "~". The '|' is used as the field delimiter, '\n' as the
	 * record delimiter.
	 *
	 * @param field
	 * @return escaped field
	 */
	private String escapeField(String field)
	{
		String s = field;

		try
		{
			final char RESERVED = '|';
			final char ESCAPE_CHAR = '~';

			// A null field makes the StringBuffer constructor throw. The catch returns null, which
			// the caller's concatenation writes as the text "null".
			StringBuffer sb = new StringBuffer(s);
			int len = sb.length();

			// replace RESERVED with substitute character
			for ( int i = 0; i < len; i++)
			{
				char c = sb.charAt(i);
				if ( c == RESERVED || c == '\n' )
				{
					// replacement
					sb.insert(i, ESCAPE_CHAR);
					sb.deleteCharAt( i+1 );
				}
			}

			s = sb.toString();
		}
		catch (Exception e)
		{
		}

		return s;
	}

}
