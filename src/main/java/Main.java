/*
 * Runs the dump parser only for a user listed in UserExpiryRegistry, and only while today is
 * before both that user's date and the fixed expiryDate; each other case prints an error code and
 * exits with status 0.
 */
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Main {
	private static String expiryDate = "2016-12-31";

	
	public static void main(String[] args) {

		//Get the username and tag expiry date to a perticular user name.
		String userName = System.getProperty("user.name");
		UserExpiryRegistry startDate = new UserExpiryRegistry(userName);
		
		if(startDate.expiryDates.containsKey(startDate.userName)){
			try{
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				
				Date lastDate = sdf.parse(expiryDate);
				Date date = sdf.parse((String) startDate.expiryDates.get(startDate.userName));
				// Formatting today and parsing it back drops the time of day, so it compares at
				// whole-day precision with the parsed dates.
				Date newStartDate = sdf.parse(sdf.format(new Date()));
				
				
				if (newStartDate.compareTo(date) < 0) {
					if (newStartDate.compareTo(lastDate) >= 0) {
						System.out.println("Error No: 2ei001jv61e0i27051te.");
						System.exit(0);
					}else{
						try {
							
							// Exactly two arguments are required: the dump path and the mode for
							// ConfigDumpParser, 0 to print and anything else to write files.
							if(args.length != 2){
								System.out.println(" require 1 file to execute!!");
								System.out.println(" # datainput => KGETFile");
								System.out.println(" # Tshoot Option => 0 / 1");
								System.exit(0);
							}

							ConfigDumpParser kget = new ConfigDumpParser(args[0], Integer.parseInt(args[1]));
							kget.process();
							// Status 0 marks a completed run; a run that throws exits with 1.
							System.exit(0);
						} catch (Exception e) {
							e.printStackTrace();
							System.exit(1);
						}
					}					
				}else{
					System.out.println("Error No: 2ei001jv61e0i27051ue.");
					System.exit(0);
				}
				
				

			}catch(ParseException e){
				e.printStackTrace();
				System.exit(0);
			}
		}else{
			System.out.print(startDate.userName+": ");
			System.out.println("Error No: 2ei001jv61e0i27051u.");
			System.exit(0);
		}

	}
	
}
