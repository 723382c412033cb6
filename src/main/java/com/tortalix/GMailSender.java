package com.tortalix;

import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * Sends plain-text mail over SMTP, logging in with the given account. The server is Gmail's unless
 * the system properties tortalix.smtp.host and tortalix.smtp.port point elsewhere.
 */
public class GMailSender
{
	private final String user, password;

	public GMailSender(String user, String password)
	{
		this.user = user;
		this.password = password;
	}

	public void sendMail(String subject, String body, String sender, String recipients) throws Exception
	{
		Properties props = new Properties();
		props.put("mail.smtp.host", System.getProperty("tortalix.smtp.host", "smtp.gmail.com"));
		props.put("mail.smtp.port", System.getProperty("tortalix.smtp.port", "587"));
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");

		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(new InternetAddress(sender));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		Transport.send(message, user, password);
	}
}
