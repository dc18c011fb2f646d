/*
 * Holds one parsed update record, with every field defaulting to empty, plus the list type that
 * UpUtils returns.
 */
package evratix.um.net.update;

import java.io.Serializable;
import java.util.ArrayList;

public class VerInfo implements Serializable
{
	public String VersionTypeName = "";
	public String VersionFileName = "";
	public String VersionName = "";
	public String VersionSummary = "";
	public String VersionDownloadUrl = "";
	public String localPath = "";

	public static class VerInfoList extends ArrayList<VerInfo>
	{
	}
}
