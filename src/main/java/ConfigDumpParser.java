/*
 * Turns a text dump of managed objects into flat delimiter-separated records, one per parameter
 * value, and either prints them or appends them to per-object files. The constructor stores the
 * dump path and output mode, and process first reads every non-blank line into lines and then
 * walks them once with a small state machine. An MO header line sets the path, context and node
 * class that prefix each record, and later lines are classified as struct blocks, array blocks,
 * systConstants lists or plain parameter lines. Block handling consumes the lines that follow a
 * header by advancing the loop index, while formatLine splits parameter text into fields and
 * relativeDn shortens the path.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConfigDumpParser {
	private String inputPath;
	/**
	 * Placed between every output field, and used by formatLine and the systConstants handling in
	 * place of '=', ':' or whitespace.
	 */
	private String delimiter = "#";
	/**
	 * Splits the comma-separated MO path to find its context field, and splits the list in a
	 * systConstants line.
	 */
	private String separator = ",";
	/**
	 * Non-blank lines of the dump in file order; process reads ahead of the current index into it
	 * when a block header announces its member lines.
	 */
	private ArrayList<String> lines;
	/**
	 * 0 prints records to standard output and any other value appends them to files; it must not
	 * be null, because process compares it after unboxing.
	 */
	private Integer mode;


	/**
	 * Only stores the path and mode; no file is touched until process is called.
	 */
	public ConfigDumpParser(final String path, final Integer displayMode) {
		this.lines = new ArrayList<String>();
		this.mode = Integer.valueOf(0);

        /*
		- String path configuration dump path to parse
		- Integer displayMode, output mode
		- 1 => write result into new file
		- 0 => display result on screen only
		*/

		this.inputPath = path;
		this.mode = displayMode;
	}

	/**
	 * Can be called again; each call rereads the input and, in file mode, appends its records once
	 * more to the same output files.
	 */
	public final void process() {

		// Lines go into a local list that replaces the field only after the whole file is read, so
		// a read failure leaves the empty list from the constructor and the parsing loop then
		// produces nothing.
		ArrayList<String> tempLines = new ArrayList<String>();

		try {

			FileReader fr = new FileReader(this.inputPath);
			BufferedReader br = new BufferedReader(fr);

			String line;

			while ((line = br.readLine()) != null) {

				// Dropping blank lines keeps the member lines that struct and array headers count
				// adjacent in lines.
				if (line.trim().isEmpty()) {
					continue;
				}

				tempLines.add(line);
			}

			fr.close();
			this.lines = tempLines;
			

		} catch (ArrayIndexOutOfBoundsException e) {
            // Read failures are only printed; parsing then continues with whatever lines holds.
            e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String line = null;
		// State carried across iterations: isMo is set by the first MO header, isStruct and
		// isArray mark that the following lines belong to a block, and isArrayDump records that an
		// array header was written out as a line of its own.
		boolean isMo = false;
		boolean isStruct = false;
		// memberSize and arraySize keep the counts from the latest struct or array header.
		Integer memberSize = 0;
		boolean isArray = false;
		Integer arraySize = 0;
		// moPath, meContext and nodeID come from the latest MO header and prefix every record
		// until the next one.
		String moPath = null;
		String meContext = null;
		String nodeID = null;
		String arrayMember = null;
        String structuredMember = null;
		// Combined with meContext to name the output file, so every MO of the same class under one
		// context shares a file.
		String outputFileSuffix = null;
        String outputLine = null;
        boolean displayOnScreen = this.mode == 0;
        boolean isArrayDump = false;

		for (int i = 0; i < this.lines.size(); i++) {

			line = this.lines.get(i);

			// Log framing and summary lines are skipped before any other test.
			if (line.matches("^Proxy Id.*")) {
				continue;
			}

			if (line.startsWith("Log close: ")) {
				continue;
			}

			if (line.startsWith("Log start")) {
				continue;
			}

			if (line.startsWith("Total:")) {
				continue;
			}

			// Example: 'MO SubNetwork=ONRM,MeContext=NODE1,ManagedElement=1,Equipment=1' gives
			// moPath as the second token, meContext 'NODE1' from the second comma field, and
			// nodeID 'Equipment', because splitting on '=' leaves '1,Equipment' as the
			// second-to-last piece and its last comma field is the class of the last RDN.
			if (line.matches("^MO.*")) {

                moPath = line.split("\\s+")[1];
                meContext = moPath.split(this.separator)[1].replace("MeContext=", "");
                String[] mo = moPath.split("=");
                String[] moEnd = mo[(mo.length - 2)].split(",");
                nodeID = moEnd[(moEnd.length - 1)];

				// With the example above, records go to the file NODE1_EquipmentId.
				outputFileSuffix = nodeID + "Id";
                // A new MO header ends any open struct or array block.
                isMo = true;
                isStruct = false;
                isArray = false;
                isArrayDump = false;

			} else {

				// Lines before the first MO header are dropped, and isMo is tested before nodeID
				// so the equals call never meets an unset nodeID; every line under an MO of class
				// RbsConfiguration is dropped too.
				if (line.contains("============================") || !isMo || nodeID.equals("RbsConfiguration")){
					continue;
				}

                // The struct header gives a name and how many following lines are its members; the
                // array header is a name at line start followed by a bracketed element count, e.g.
                // 'reservedBy[2]'.
                Pattern structPattern = Pattern.compile("^Struct (\\w+) has (\\d+) members");
                Pattern arrayPattern = Pattern.compile("(^[A-Za-z0-9]+)\\[(\\d+)\\].*");

                Matcher structMatcher = structPattern.matcher(line);
                Matcher arrayMatcher = arrayPattern.matcher(line);
                // A struct header consumes the next memberSize lines. For each line, the text
                // after its first dot is prefixed with the struct name.
                if (structMatcher.find()) {
                    structuredMember = structMatcher.group(1);
                    memberSize = Integer.valueOf(structMatcher.group(2));
                    isStruct = true;
                    isArray = false;
                    isArrayDump = false;
                } else if (arrayMatcher.find()) {
                    arrayMember = arrayMatcher.group(1);
                    arraySize = Integer.valueOf(arrayMatcher.group(2));

                    // An array with zero elements does not enter array mode.
                    if (arraySize >= 1) {
                        isArray = true;
                        isStruct = false;
                    } else {
                        isArray = isStruct = false;
                    }
                    isArrayDump = false;

                    // A header with more text after the name, e.g. 'reservedBy[2] = x', is written
                    // as an ordinary record and sets isArrayDump; when isArray was set, the
                    // isArray block below runs on this same line, matches neither of its patterns
                    // (unless the header also contains '>>> ') and clears isArray, so only a bare
                    // header keeps array mode for the next lines.
                    String[] arrayLine = line.split("\\s+");

                    if (arrayLine.length > 1) {

                        // Each record is meContext, relative path, nodeID and the formatted line
                        // joined by the delimiter, e.g. 'NODE1#Equipment=1#Equipment#userLabel#x'.
                        if(displayOnScreen){
                            System.out.println(new StringBuilder()
                                    .append(meContext)
                                    .append(this.delimiter)
                                    .append(relativeDn(moPath))
                                    .append(this.delimiter)
                                    .append(nodeID)
                                    .append(this.delimiter)
                                    .append(formatLine(line))
                                    .toString());
                        }else{
                            outputLine = new StringBuilder()
                                    .append(meContext)
                                    .append(this.delimiter)
                                    .append(relativeDn(moPath))
                                    .append(this.delimiter)
                                    .append(nodeID)
                                    .append(this.delimiter)
                                    .append(formatLine(line))
                                    .append("\n")
                                    .toString();

                            appendToFile(new StringBuilder()
                                    .append(meContext)
                                    .append("_")
                                    .append(outputFileSuffix)
                                    .toString(), outputLine);
                        }
                        isArrayDump = true;
                    }
                }

                // The header line itself is not emitted; member j is read from lines.get(i + j).
                // Example: 'Struct foo has 2 members' followed by '>>> 1.a = 3' builds 'foo.a =
                // 3', which formatLine turns into 'foo.a#3'.
                if (isStruct) {
                    for (int j = 1; j <= memberSize.intValue(); j++) {
                        String[] tArray = this.lines.get(i + j).split("\\.", 2);
                        String value = tArray[1];
                        String strLine = new StringBuilder().append(structuredMember).append(".").append(value).toString();

                        if(displayOnScreen){
                            System.out.println(new StringBuilder()
                                    .append(meContext)
                                    .append(this.delimiter)
                                    .append(relativeDn(moPath))
                                    .append(this.delimiter)
                                    .append(nodeID)
                                    .append(this.delimiter)
                                    .append(formatLine(strLine))
                                    .toString());
                        }else{
                            outputLine = new StringBuilder()
                                    .append(meContext)
                                    .append(this.delimiter)
                                    .append(relativeDn(moPath))
                                    .append(this.delimiter)
                                    .append(nodeID)
                                    .append(this.delimiter)
                                    .append(formatLine(strLine))
                                    .append("\n")
                                    .toString();

                            appendToFile(new StringBuilder()
                                    .append(meContext)
                                    .append("_")
                                    .append(outputFileSuffix)
                                    .toString(), outputLine);
                        }
                    }
                    isStruct = false;
                    isArrayDump = false;
                    // Skipping memberSize lines stops the outer loop from handling the members
                    // again as plain parameters.
                    i += memberSize.intValue();
                    continue;
                }

                // In array mode a line either opens element k with '>>> Struct[k] has n members',
                // followed by its n member lines, or is a '>>> ... = ...' line that starts a run
                // of arraySize single-value lines. A line matching neither is dropped by the
                // continue below, and array mode stays on unless isArrayDump is set.
                if (isArray) {
                    Pattern arrayMemberPattern = Pattern.compile(".*>>> Struct\\[(\\d+)\\]\\s+has\\s+(\\d+) members.*");
                    Matcher arrayMemberMatcher = arrayMemberPattern.matcher(line);

                    Integer indexArray = Integer.valueOf(0);
                    Integer sizeArray = Integer.valueOf(0);

                    Pattern structuredArrayPattern = Pattern.compile(".*>>> .*=.*");
                    Matcher structuredArrayMatcher = structuredArrayPattern.matcher(line);

                    if (arrayMemberMatcher.find()) {
                        indexArray = Integer.valueOf(arrayMemberMatcher.group(1));
                        sizeArray = Integer.valueOf(arrayMemberMatcher.group(2));

                        // Example: under header 'items[2]', '>>> Struct[0] has 2 members' followed
                        // by '>>> 1.x = 4' builds 'items[0].x = 4', formatted as 'items[0].x#4';
                        // the index is the zero-based value taken from the line.
                        for (int j = 1; j <= sizeArray.intValue(); j++) {
                            String[] tArray = this.lines.get(i + j).split("\\.", 2);
                            String arrValue = tArray[1].trim();
                            String arrStrLine = new StringBuilder().append(arrayMember).append("[").append(indexArray).append("].").append(arrValue).toString();

                            if(displayOnScreen){
                                System.out.println(new StringBuilder()
                                        .append(meContext)
                                        .append(this.delimiter)
                                        .append(relativeDn(moPath))
                                        .append(this.delimiter)
                                        .append(nodeID)
                                        .append(this.delimiter)
                                        .append(formatLine(arrStrLine))
                                        .toString());
                            }else{
                                appendToFile(new StringBuilder()
                                        .append(meContext)
                                        .append("_")
                                        .append(outputFileSuffix)
                                        .toString(), new StringBuilder()
                                        .append(meContext)
                                        .append(this.delimiter)
                                        .append(relativeDn(moPath))
                                        .append(this.delimiter)
                                        .append(nodeID)
                                        .append(this.delimiter)
                                        .append(formatLine(arrStrLine))
                                        .append("\n")
                                        .toString());
                            }
                        }

                        // Only the member lines are skipped, so the next pass reads the next
                        // element header.
                        i += sizeArray.intValue();

                        // Array mode ends after the element whose index is arraySize - 1, so a
                        // two-element array ends at Struct[1].
                        if (indexArray.intValue() == arraySize.intValue() - 1) {
                            isStruct = false;
                            isArray = false;
                            isArrayDump = false;
                        }
                    } else if (structuredArrayMatcher.find()) {
                        // The run starts at the current line (j = 0) and covers arraySize lines.
                        // Each contributes only its last whitespace token with a one-based label:
                        // for 'vals[2]' with '>>> 1 = 7' and '>>> 2 = 9' the records end in
                        // 'vals[1]#7' and 'vals[2]#9', bypassing formatLine.
                        for (int j = 0; j < arraySize.intValue(); j++) {
                            String[] tArray = this.lines.get(i + j).split("\\s+");
                            String arrStrLine = tArray[(tArray.length - 1)].trim();
                            arrStrLine = new StringBuilder().append(arrayMember).append("[").append(j + 1).append("]").append(this.delimiter).append(arrStrLine).toString();

                            if(displayOnScreen){
                                System.out.println(new StringBuilder()
                                        .append(meContext)
                                        .append(this.delimiter)
                                        .append(relativeDn(moPath))
                                        .append(this.delimiter)
                                        .append(nodeID)
                                        .append(this.delimiter)
                                        .append(arrStrLine)
                                        .toString());
                            }else{
                                appendToFile(new StringBuilder()
                                        .append(meContext)
                                        .append("_")
                                        .append(outputFileSuffix)
                                        .toString(), new StringBuilder()
                                        .append(meContext)
                                        .append(this.delimiter)
                                        .append(relativeDn(moPath))
                                        .append(this.delimiter)
                                        .append(nodeID)
                                        .append(this.delimiter)
                                        .append(arrStrLine)
                                        .append("\n")
                                        .toString());
                            }
                        }
                        // One less than arraySize because the current line was part of the run;
                        // the loop increment then moves past its last line.
                        i += arraySize.intValue() - 1;
                        isStruct = false;
                        isArray = false;
                        isArrayDump = false;
                    } else if (isArrayDump) {
                        isStruct = false;
                        isArray = false;
                    }
                    continue;
                }

                // Example: 'systConstants 1:10,2:20' emits two records ending in '1#10' and
                // '2#20'; only the second whitespace token is read.
                if (line.startsWith("systConstants")) {
                    String strLine = line.split("\\s+")[1].trim();
                    String[] constants = strLine.split(this.separator);

                    // The else branch is reached only when that token holds nothing but
                    // separators, since split drops trailing empty strings and then returns an
                    // empty array.
                    if (constants.length > 0) {
                        for (int j = 0; j < constants.length; j++) {
                            String constant = constants[j].trim().replace(":", this.delimiter);

                            if(displayOnScreen){
                                System.out.println(new StringBuilder()
                                        .append(meContext)
                                        .append(this.delimiter)
                                        .append(relativeDn(moPath))
                                        .append(this.delimiter)
                                        .append(nodeID)
                                        .append(this.delimiter)
                                        .append(constant)
                                        .toString());
                            }else{
                                outputLine = new StringBuilder()
                                        .append(meContext)
                                        .append(this.delimiter)
                                        .append(relativeDn(moPath))
                                        .append(this.delimiter)
                                        .append(nodeID)
                                        .append(this.delimiter)
                                        .append(constant)
                                        .append("\n")
                                        .toString();

                                appendToFile(new StringBuilder()
                                        .append(meContext)
                                        .append("_")
                                        .append(outputFileSuffix)
                                        .toString(), outputLine);
                            }
                        }

                    }else{

                        if(displayOnScreen){
                            System.out.println(new StringBuilder()
                                    .append(meContext)
                                    .append(this.delimiter)
                                    .append(relativeDn(moPath))
                                    .append(this.delimiter)
                                    .append(nodeID)
                                    .append(this.delimiter)
                                    .append(formatLine(line))
                                    .toString());
                        }else{
                            outputLine = new StringBuilder()
                                    .append(meContext)
                                    .append(this.delimiter)
                                    .append(relativeDn(moPath))
                                    .append(this.delimiter)
                                    .append(nodeID)
                                    .append(this.delimiter)
                                    .append(formatLine(line))
                                    .append("\n")
                                    .toString();

                            appendToFile(new StringBuilder()
                                    .append(meContext)
                                    .append("_")
                                    .append(outputFileSuffix)
                                    .toString(), outputLine);
                        }
                    }
                    isArrayDump = false;
                    continue;

                }else{

                    // Any other line under an MO becomes one record through formatLine.
                    if(displayOnScreen){
                        System.out.println(new StringBuilder()
                                .append(meContext)
                                .append(this.delimiter)
                                .append(relativeDn(moPath))
                                .append(this.delimiter)
                                .append(nodeID)
                                .append(this.delimiter)
                                .append(formatLine(line))
                                .toString());
                    }else{
                        outputLine = new StringBuilder()
                                .append(meContext)
                                .append(this.delimiter)
                                .append(relativeDn(moPath))
                                .append(this.delimiter)
                                .append(nodeID)
                                .append(this.delimiter)
                                .append(formatLine(line))
                                .append("\n")
                                .toString();

                        appendToFile(new StringBuilder()
                                .append(meContext)
                                .append("_")
                                .append(outputFileSuffix)
                                .toString(), outputLine);
                    }
                }

                // A line that gets here was written as a plain record, so isArrayDump is cleared
                // before the next line.
                isArrayDump = false;

			}

		}

	}

    /**
     * Returns the part of moPath below ManagedElement=1. Without that marker, the first two comma
     * fields are dropped: "A=1,B=2,C=3,D=4" gives "C=3,D=4". Exactly three fields give "C=3", and
     * fewer return moPath unchanged.
     */
    private static String relativeDn(String moPath) {

        String rDN = moPath;
        if ( !moPath.contains("ManagedElement=1") ){

            String[] moSplit = moPath.split(",");
            // Fields from index 2 on are rejoined with commas, dropping the first two.
            for(int i = 2; i < moSplit.length; i++){
                if(i == 2){
                    rDN = moSplit[i] + (i < moSplit.length - 1 ? "," : "");
                }else if(i == moSplit.length - 1){
                    rDN = rDN + moSplit[i] ;
                }else{
                    rDN = rDN + moSplit[i] + ",";
                }
            }

        }else{
            // A path ending in ManagedElement=1 has no 'ManagedElement=1,' to split on, so the
            // result stays 'ManagedElement=1'; 'MeContext=N,ManagedElement=1,Equipment=1' gives
            // 'Equipment=1'.
            String[] rDNList = moPath.split("ManagedElement=1,");
            rDN = "ManagedElement=1";
            if(rDNList.length >= 2){
                rDN = rDNList[1];
            }
        }


        return rDN;
    }

    /**
     * Splits one parameter line into param#value fields.
     */
    private String formatLine(String line) {

        /* Formatting param */
        /* need to match
        xxxxxx = structure (xxxxx)
        xxxxx  = sctructure (Sx,xxx)
        xxxx = xxxxx
        sxfdxz fgsd dft dsf
         */

        if (line.matches(".*\\s+\\=\\s+.*\\(.*\\).*")) {
            // Tested first, so it wins over the plain ' = ' case: 'maxPower = 20 (dBm)' gives
            // 'maxPower#20#(dBm)', with the suffix rebuilt from the text after the first '('.
            String[] tLine = line.split("=");
            String param = tLine[0].trim();
            tLine = tLine[1].trim().split("\\(");
            String value = tLine[0].trim();
            String suffix = new StringBuilder().append("(").append(tLine[1].trim()).toString();
            return new StringBuilder().append(param).append(this.delimiter).append(value).append(this.delimiter).append(suffix).toString();
        }

        if (line.matches(".*\\s+\\=\\s+.*")) {
            String[] tLine = line.split("=");
            String param = tLine[0].trim();

            String value = tLine[1].trim();

            // If the value itself holds '=', the pieces after the first are rejoined with '=', so
            // 'ref = A=1' gives 'ref#A=1'; otherwise spaces in the value become ':', so 'label = a
            // b' gives 'label#a:b'.
            if (tLine.length > 2) {
                for(int i=1;i<tLine.length;i++){
                    if(i == 1){
                        value = tLine[i].trim();
                    }else{
                        value = value + "=" + tLine[i].trim();
                    }
                }
            } else {
                value = tLine[1].trim().replace(" ", ":");
            }
            return new StringBuilder().append(param).append(this.delimiter).append(value).toString();
        }

        // Parentheses without ' = ': the first three whitespace tokens become param, value and
        // suffix, e.g. 'state 1 (ENABLED)' gives 'state#1#(ENABLED)'; further tokens are not kept.
        if (line.matches(".*\\(.*\\).*")) {
            String[] tLine = line.trim().split("\\s+");
            String param = tLine[0].trim();

            String value = tLine[1].trim();
            String suffix = "";

            if (tLine.length > 2) {
                suffix = tLine[2].trim();
            }

            return new StringBuilder().append(param).append(this.delimiter).append(value).append(this.delimiter).append(suffix).toString();
        }

        // Fallback: the first token is the param and the rest are joined with ':', so 'a b c'
        // gives 'a#b:c', 'a b' gives 'a#b' and a lone 'a' gives 'a#'.
        String[] tLine = line.trim().split("\\s+");
        String param = tLine[0].trim();

        String result = "";

        if (tLine.length >= 3) {
            for(int i=1;i<tLine.length;i++){
                if(i == 1){
                    result = tLine[i].trim();
                }else{
                    result = result + ":" + tLine[i].trim();
                }
            }
        } else if (tLine.length == 2) {
            result = tLine[1].trim();
        } else {
            result = "";
        }

        return new StringBuilder().append(param).append(this.delimiter).append(result).toString();

    }

    /**
     * Opens the file in append mode for every record, under a relative name, so output from
     * repeated runs accumulates; an IOException is printed and that record is skipped.
     */
    private static void appendToFile(String path, final String output) {

        PrintWriter out = null;
        try {
            out = new PrintWriter(new FileWriter(path, true));
            out.write(output);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
