package org.bravedex.external.service;

import java.io.File;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.springframework.mail.MailPreparationException;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

/**
 * Sends mails through the SMTP server that spring.mail names.
 */
@Service
public class EmailSenderService {

    private final JavaMailSender javaMailSender;

    public EmailSenderService(final JavaMailSender javaMailSender) {
        this.javaMailSender = javaMailSender;
    }

    /**
     * Sends content as a body of the given content type, with each file attached. A mail that
     * cannot be built or sent throws a MailException.
     */
    public void sendEmailWithAttachment(final String to, final String subject, final String content,
                                        final String contentType, final List<File> attachments) {
        MimeMessage message = javaMailSender.createMimeMessage();
        try {
            MimeMessageHelper helper = new MimeMessageHelper(message, true);
            message.setFrom();
            helper.setTo(to);
            helper.setSubject(subject);
            MimeBodyPart body = new MimeBodyPart();
            body.setContent(content, contentType);
            helper.getMimeMultipart().addBodyPart(body);
            for (File attachment : attachments) {
                helper.addAttachment(attachment.getName(), attachment);
            }
        } catch (MessagingException e) {
            throw new MailPreparationException(e);
        }
        javaMailSender.send(message);
    }
}
