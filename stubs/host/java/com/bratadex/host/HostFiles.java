// Stands in for the download part of the app's web server: the song and lyric search pages
// (Tools/SongSearch.aspx, Tools/LrcSearch.aspx) that hand a choice to Control/WebControl through a
// "getu:" link, the ring page (Tools/sound.aspx) with its ring zips under Tools/sound/, and the
// files themselves. Songs, lyrics and pictures are the files under stubs/host/data/song,
// stubs/host/data/lrc and stubs/host/data/pic; the ring zip is built at start from the held song.
package com.bratadex.host;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.bratadex.host.HostServer.enc;
import static com.bratadex.host.HostServer.esc;

final class HostFiles
{
	private static final File SONGS = new File(HostServer.DATA, "song");
	private static final File LRCS = new File(HostServer.DATA, "lrc");
	private static final File PICS = new File(HostServer.DATA, "pic");
	private static File rings;

	private HostFiles() {}

	/**
	 * Builds Tools/sound/ring1.zip: the held song as the sounds the app plays on the hour and half
	 * hour (CurrentAppPath+"oclock.mp3" / "halfclock.mp3", see Setting.playSound).
	 */
	static void buildRings() throws IOException
	{
		rings = Files.createTempDirectory("host-rings").toFile();
		rings.deleteOnExit();
		File zip = new File(rings, "ring1.zip");
		zip.deleteOnExit();
		byte[] sound = Files.readAllBytes(list(SONGS)[0].toPath());
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath())))
		{
			for (String name : new String[] { "oclock.mp3", "halfclock.mp3" })
			{
				out.putNextEntry(new ZipEntry(name));
				out.write(sound);
				out.closeEntry();
			}
		}
	}

	private static File[] list(File dir)
	{
		File[] files = dir.listFiles(File::isFile);
		if (files == null) files = new File[0];
		Arrays.sort(files);
		return files;
	}

	/**
	 * n = Base64 of the GBK bytes of the asked name → a page listing the held files whose name
	 * (without extension) contains it, ignoring case: songs as
	 * &lt;a href="getu:&lt;file URL&gt;,&lt;file name&gt;"&gt;, lyrics as &lt;a href="getu:&lt;file URL&gt;"&gt;.
	 */
	static HostServer.Reply search(Map<String, String> q, boolean song)
	{
		String name;
		try { name = new String(Base64.getDecoder().decode(HostServer.param(q, "n")), Charset.forName("GBK")).trim(); }
		catch (IllegalArgumentException e) { name = ""; }
		String folder = song ? "song" : "lrc";
		StringBuilder sb = new StringBuilder("<h1>" + esc(name) + "</h1>");
		int found = 0;
		for (File f : list(song ? SONGS : LRCS))
		{
			String base = f.getName().contains(".") ? f.getName().substring(0, f.getName().lastIndexOf('.')) : f.getName();
			if (!base.toLowerCase().contains(name.toLowerCase())) continue;
			String url = HostServer.root() + "Tools/" + folder + "/" + enc(f.getName());
			sb.append("<p><a href=\"getu:").append(esc(url)).append(song ? "," + esc(f.getName()) : "").append("\">")
					.append(esc(f.getName())).append("</a> (").append(f.length()).append(" bytes)</p>");
			found++;
		}
		sb.append("<p>").append(found).append(" found</p>");
		return HostServer.html((song ? "Songs: " : "Lyrics: ") + name, sb.toString());
	}

	/** The ring page Launcher.AddWebRing opens: a link to each ring zip. */
	static HostServer.Reply rings()
	{
		StringBuilder sb = new StringBuilder("<h1>Rings</h1>");
		for (File f : list(rings))
		{
			String url = HostServer.root() + "Tools/sound/" + enc(f.getName());
			sb.append("<p><a href=\"").append(esc(url)).append("\">").append(esc(f.getName())).append("</a></p>");
		}
		return HostServer.html("Rings", sb.toString());
	}

	/** Tools/song/<name>, Tools/lrc/<name>, Tools/sound/<name>, Tools/pic/<name>: the held file, counted as a download. */
	static HostServer.Reply file(String path)
	{
		File dir;
		String type;
		if (path.startsWith("Tools/song/")) { dir = SONGS; type = "audio/mpeg"; }
		else if (path.startsWith("Tools/lrc/")) { dir = LRCS; type = "text/plain; charset=utf-8"; }
		else if (path.startsWith("Tools/sound/")) { dir = rings; type = "application/zip"; }
		else if (path.startsWith("Tools/pic/")) { dir = PICS; type = "image/jpeg"; }
		else return null;
		File f = new File(dir, path.substring(path.lastIndexOf('/') + 1));
		if (!f.isFile() || path.indexOf('/', 6) != path.lastIndexOf('/')) return null;
		try
		{
			byte[] body = Files.readAllBytes(f.toPath());
			HostServer.downloads.incrementAndGet();
			return new HostServer.Reply(200, type, body);
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
