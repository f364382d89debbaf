package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

/** Tests' door into the backend replacement's posts: a picture post that a user has made already. */
public final class Feeds {
	/** A post by the user with a small picture, shown on home; returns its dynamicId. */
	public static int post(String userId, String content) throws Exception {
		return post(userId, content, 0);
	}

	/** The same, posted into a channel as well (0: none). */
	public static int post(String userId, String content, int channelId) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		synchronized (Store.class) {
			PostApi.Post p = new PostApi.Post();
			p.id = (int) Store.nextId();
			p.userId = userId;
			p.content = content;
			p.channelId = channelId;
			File pic = Server.store(png.toByteArray(), ".png");
			p.pictureUrl = p.thumbUrl = Server.fileUrl(pic);
			p.createTime = PostApi.stamp();
			PostApi.posts.put(p.id, p);
			Users.get(userId).put("activityTime", p.createTime);
			PostApi.sync(userId);
			return p.id;
		}
	}
}
